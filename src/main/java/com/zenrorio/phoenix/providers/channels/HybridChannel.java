/*
 * Represents one channel seen through both sources. The MDS channel supplies the name, number, ids
 * and stream URL, while an optional receiver channel only widens which streaming modes are
 * available. It is Parcelable so it can be passed between Android components.
 */
package com.zenrorio.phoenix.providers.channels;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.mds_api.Models.MdsChannel;
import com.zenrorio.phoenix.stb.receiver.SNT;
import com.zenrorio.phoenix.stb.receiver.StbChannel;

public class HybridChannel implements Channel {
    /**
     * Set from the MDS channel at construction, or read from a parcel, and never taken from the
     * receiver channel.
     */
    SNT snt;
    String category;
    MdsChannel mdsChannel;
    StbChannel stbChannel;

    public HybridChannel(MdsChannel mdsChannel, StbChannel stbChannel, String category) {
        this.mdsChannel = mdsChannel;
        this.stbChannel = stbChannel;
        this.snt = mdsChannel.getSNT();
        this.category = category;
    }

    /**
     * Leaves category null, so getListId() returns null for channels built this way.
     */
    public HybridChannel(MdsChannel mdsChannel, StbChannel stbChannel) {
        this.mdsChannel = mdsChannel;
        this.stbChannel = stbChannel;
        snt = mdsChannel.getSNT();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other corrupts the rest of the parcel.
     */
    public HybridChannel(Parcel in) {
        snt = in.readParcelable(SNT.class.getClassLoader());
        category = in.readString();
        mdsChannel = in.readParcelable(MdsChannel.class.getClassLoader());
        stbChannel = in.readParcelable(StbChannel.class.getClassLoader());
    }

    @Override
    public int getNumber() {
        return mdsChannel.getNumber();
    }

    @Override
    public String getName() {
        return mdsChannel.getName();
    }

    @Override
    public String getDescription() {
        return mdsChannel.getDescription();
    }

    @Override
    public boolean isRadio() {
        return mdsChannel.isRadio();
    }

    @Override
    public int getLcn() {
        int lcn = -1;
        if (mdsChannel != null)
            lcn = mdsChannel.getLcn();
        return lcn;
    }

    @Override
    public SNT getSNT() {
        return snt;
    }

    @Override
    public boolean isStreamingModeEnable(StreamingMode mode) {
        // A mode counts as available if either source supports it. A missing receiver channel
        // leaves only the MDS answer.
        return mdsChannel.isStreamingModeEnable(mode) || (stbChannel != null && stbChannel.isStreamingModeEnable(mode));
    }

    @Override
    public String getListId() {
        return category;
    }

    @Override
    public int describeContents() {
        // Takes the content flags from the MDS channel.
        return mdsChannel.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.snt, flags);
        dest.writeString(this.category);
        dest.writeParcelable(this.mdsChannel, flags);
        dest.writeParcelable(this.stbChannel, flags);
    }

    @Override
    public String getServiceID() {
        return mdsChannel.getServiceID();
    }

    public String getMdsId() {
        return mdsChannel.getId();
    }

    public String getMdsStreamingMrl() {
        return mdsChannel.getStreamUrl();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the MDS channel. Two wrappers around the same MDS channel are
        // equal even if their receiver channels or categories differ.
        if (this == obj)
            return true;
        else if (!(obj instanceof HybridChannel))
            return false;

        return mdsChannel.equals(((HybridChannel) obj).mdsChannel);
    }

    public static final Parcelable.Creator<HybridChannel> CREATOR = new Parcelable.Creator<HybridChannel>() {
        @Override
        public HybridChannel createFromParcel(Parcel source) {
            return new HybridChannel(source);
        }

        @Override
        public HybridChannel[] newArray(int size) {
            return new HybridChannel[size];
        }
    };
}
