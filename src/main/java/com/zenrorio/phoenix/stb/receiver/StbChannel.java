/*
 * Represents one set-top-box channel: its list, number and name, its SNT identifier, its radio and
 * H.265 flags, and the streaming modes it allows. Instances are built directly, copied, or rebuilt
 * from a Parcel whose field order must match writeToParcel. getServiceID exposes the SNT as s-n-t
 * text.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.StreamingMode;

import java.util.ArrayList;

public class StbChannel implements Channel {
    private String _listName = "";
    private int _number = 0;
    private String _name = "";
    private String _listId = "";
    /**
     * Stays null unless the full constructor, a parcel or a copy source supplies one.
     * getServiceID, equals and hashCode all handle null.
     */
    private SNT _snt = null;
    private boolean _streamingEnable = false;
    private boolean _radio = false;
    private boolean _h265 = false;
    /**
     * Holds the streaming modes this channel allows. isStreamingModeEnable checks membership, and
     * equals compares the list element by element.
     */
    private ArrayList<StreamingMode> enabledStreamingModes = new ArrayList<>();

    public StbChannel() {
    }

    public StbChannel(String listId, String channelName, int channelNumber) {
        _listId = listId;
        _number = channelNumber;
        _name = channelName;
    }

    /**
     * The three integers become the SNT as service, original network and transport stream ids.
     * When streamingEnabled is true, every StreamingMode value is added to the allowed list;
     * otherwise the list stays empty.
     */
    public StbChannel(String listName, String listId, String channelName, int channelNumber,
                      int serviceId, int originalNetworkId, int transportStreamId,
                      boolean streamingEnabled, boolean isRadio, boolean isH265) {
        _listName = listName;
        _name = channelName;
        _number = channelNumber;
        _listId = listId;
        _snt = new SNT(serviceId, originalNetworkId, transportStreamId);
        _streamingEnable = streamingEnabled;
        _radio = isRadio;
        _h265 = isH265;

        if (streamingEnabled) {
            for (StreamingMode mode : StreamingMode.values()) {
                enabledStreamingModes.add(mode);
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The mode list is rebuilt from
     * two flags, mirror first and independent second, so only these two modes can come back, and
     * mirror always comes before independent.
     */
    protected StbChannel(Parcel in) {
        _listName = in.readString();
        _number = in.readInt();
        _name = in.readString();
        _listId = in.readString();
        // readParcelable returns null when a null SNT was written, which matches the null check in
        // getServiceID.
        _snt = in.readParcelable(SNT.class.getClassLoader());
        _streamingEnable = (in.readInt() == 1);
        _radio = (in.readInt() == 1);
        _h265 = (in.readInt() == 1);

        if (in.readInt() == 1)
            enabledStreamingModes.add(StreamingMode.MODE_MIRROR);
        if (in.readInt() == 1)
            enabledStreamingModes.add(StreamingMode.MODE_INDEPENDENT);


    }

    public StbChannel(StbChannel src) {
        _listName = src._listName;
        _number = src._number;
        _name = src._name;
        _listId = src._listId;

        if (src._snt != null)
            _snt = new SNT(src._snt);

        _streamingEnable = src._streamingEnable;
        _radio = src._radio;
        _h265 = src._h265;
        enabledStreamingModes = src.enabledStreamingModes;
    }

    @Override
    public String getListId() {
        return _listId;
    }

    public String getListName() {
        return _listName;
    }

    @Override
    public int getNumber() {
        return _number;
    }

    @Override
    public int getLcn() {
        return getNumber();
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    public boolean isStreamingEnable() {
        return _streamingEnable;
    }

    @Override
    public boolean isRadio() {
        return _radio;
    }

    public boolean isH265() {
        return _h265;
    }

    @Override
    public SNT getSNT() {
        return _snt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_listName);
        dest.writeInt(_number);
        dest.writeString(_name);
        dest.writeString(_listId);
        dest.writeParcelable(_snt, flags);
        dest.writeInt(_streamingEnable ? 1 : 0);
        dest.writeInt(_radio ? 1 : 0);
        dest.writeInt(_h265 ? 1 : 0);
        // Only the mirror and independent modes are written, each as 1 when present in the list
        // and 0 otherwise.
        dest.writeInt(isStreamingModeEnable(StreamingMode.MODE_MIRROR) ? 1 : 0);
        dest.writeInt(isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT) ? 1 : 0);
    }

    public static final Creator<StbChannel> CREATOR = new Creator<StbChannel>() {
        @Override
        public StbChannel createFromParcel(Parcel in) {
            return new StbChannel(in);
        }

        @Override
        public StbChannel[] newArray(int size) {
            return new StbChannel[size];
        }
    };

    @Override
    public boolean isStreamingModeEnable(StreamingMode mode) {
        return enabledStreamingModes.contains(mode);
    }

    public void setEnabledStreamingModes(ArrayList<StreamingMode> modes) {
        enabledStreamingModes = modes;
    }

    /**
     * Returns the SNT as s-n-t text, so SNT(10, 20, 30) gives "10-20-30", or an empty string when
     * there is no SNT.
     */
    @Override
    public String getServiceID() {
        return getSNT() == null ? "" : getSNT().toString();
    }

    /**
     * Two channels match only when number, list id and name agree, and the SNT (both null or
     * equal), streaming flag, radio flag and mode list also agree. The mode lists are compared in
     * order, so [MODE_MIRROR, MODE_INDEPENDENT] and [MODE_INDEPENDENT, MODE_MIRROR] differ.
     */
    @Override
    public boolean equals(Object o) {
        if ( this == o ) return true;
        if (!(o instanceof StbChannel)) return false;

        final StbChannel channel = (StbChannel) o;

        boolean baseEquality  = getNumber() == channel.getNumber()
                && getListId().equals(channel.getListId())
                && getName().equals(channel.getName());

        boolean fullEquality =  getListId().equals( channel.getListId() ) &&
                (getSNT() != null ? getSNT().equals( channel.getSNT() ) : channel.getSNT() == null) &&
                isStreamingEnable() == channel.isStreamingEnable() &&
                isRadio() == channel.isRadio()  &&
                enabledStreamingModes.equals( channel.enabledStreamingModes );


        return baseEquality && fullEquality;
    }

    /**
     * Mixes list name, number, name, SNT hash (0 when null) and the two flags using the multiplier
     * 31.
     */
    @Override
    public int hashCode() {
        int result = _listName.hashCode();
        result = 31 * result + _number;
        result = 31 * result + _name.hashCode();
        result = 31 * result + (_snt == null ? 0 : _snt.hashCode());
        result = 31 * result + (_streamingEnable ? 1 : 0);
        result = 31 * result + (_radio ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "STBChannel name: " + _name + ", list: " + _listId + ", number: " + _number  + ", snt: " + _snt;
    }
}
