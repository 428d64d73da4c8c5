/*
 * Channel parsed from a JSON:API channels resource, with dashed JSON keys mapped to fields through
 * Moshi's @Json names, and also passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel form a pair that must keep the same field order. Service identity
 * comes from the nested DVB triple when present and from the resource id otherwise. OTT streaming
 * is offered only when a stream URL exists.
 */
package com.zenrorio.phoenix.mds_api.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.stb.receiver.SNT;
import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "channels")
public class RestMdsChannel extends Resource implements MdsChannel
{
    /**
     * Instances come back typed as the MdsChannel interface, so arrays made here hold MdsChannel
     * rather than RestMdsChannel.
     */
    public static final Parcelable.Creator<MdsChannel> CREATOR = new android.os.Parcelable.Creator<MdsChannel>()
    {
        public MdsChannel createFromParcel(Parcel in)
        {
            return new RestMdsChannel(in);
        }

        public MdsChannel[] newArray(int size)
        {
            return new MdsChannel[size];
        }
    };

    public @Json(name = "banner-url") String banner_url;
    public @Json(name = "stream-url") String stream_url;
    public @Json(name = "thumbnail-url") String thumbnail_url;
    public @Json(name = "code-name") String code_name;
    public @Json(name = "age-rating") int age_rating;
    public String name;
    public String description;
    public int position;
    public int lcn;
    public @Json(name = "is-radio-channel") boolean is_radio;
    /**
     * Nested dvb-id object; while it is null, getSNT returns null and getServiceID falls back to
     * the resource id.
     */
    public @Json(name = "dvb-id") MdsSNT mdsSNT;
    public @Json(name = "content-id") String content_id;

    public RestMdsChannel() { }

    /**
     * Reads in exactly the order writeToParcel writes: id, thumbnail, banner, code name, age
     * rating, stream URL, radio flag, name, description, lcn, DVB triple, content id, position.
     * Moving any one read shifts every later value.
     */
    public RestMdsChannel(Parcel in) {
        super();

        setId(in.readString());
        thumbnail_url = in.readString();
        banner_url = in.readString();
        code_name = in.readString();
        age_rating = in.readInt();
        stream_url = in.readString();
        // The radio flag travels as an int, 1 for true and 0 for false.
        this.is_radio = in.readInt() == 1;
        name = in.readString();
        description = in.readString();
        lcn = in.readInt();

        mdsSNT = (MdsSNT) in.readSerializable();

        content_id = in.readString();
        position = in.readInt();
    }

    @Override
    public int getLcn() {
        return lcn;
    }

    @Override
    public String getId()
    {
        return super.getId();
    }

    @Override
    public String getStreamUrl()
    {
        return stream_url;
    }

    /**
     * The channel number is the position field, not the lcn; WebCategory sorts its channels by
     * this value.
     */
    @Override
    public int getNumber()
    {
        return this.position;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean isRadio()
    {
        return this.is_radio;
    }

    @Override
    public SNT getSNT()
    {
        // Copies the parsed triple into a plain SNT, passing service id, original network id and
        // transport id in that order.
        return (mdsSNT == null) ? null : new SNT(mdsSNT._s, mdsSNT._n, mdsSNT._t);
    }

    @Override
    public boolean isStreamingModeEnable(StreamingMode mode)
    {
        // True only for MODE_OTT with a non-empty stream URL; a null or empty URL disables OTT,
        // and every other mode gives false.
        return ((mode == StreamingMode.MODE_OTT) && (this.stream_url != null) && (!this.stream_url.isEmpty()));
    }

    @Override
    public String getListId()
    {
        return null;
    }

    @Override
    public String getServiceID()
    {
        SNT serviceName = getSNT();
        // Prefers the SNT text form and uses the resource id when no dvb-id was parsed.
        return (serviceName != null) ? serviceName.toString() : getId();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getId());
        dest.writeString(thumbnail_url);
        dest.writeString(banner_url);
        dest.writeString(code_name);
        dest.writeInt(age_rating);
        dest.writeString(stream_url);
        dest.writeInt(is_radio ? 1 : 0);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(lcn);

        dest.writeSerializable(mdsSNT);

        dest.writeString(content_id);
        dest.writeInt(position);
    }

    public String getDescription()
    {
        return description;
    }

    public String getContentId() {
        return content_id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * SNT subclass whose three fields receive the dvb-id object's keys during JSON parsing; getSNT
     * reads them back.
     */
    public static class MdsSNT extends SNT {
        public @Json(name = "original-network-id") int _n;
        public @Json(name = "service-id") int _s;
        public @Json(name = "transport-id") int _t;

        public MdsSNT(int s, int n, int t)
        {
            super(s, n, t);
        }

        public MdsSNT(SNT other) {
            super(other);
        }

        public MdsSNT(Parcel src) {
            super(src);
        }
    }

}
