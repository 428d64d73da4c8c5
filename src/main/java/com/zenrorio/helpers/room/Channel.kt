/*
 * Stores one TV or radio channel as a row of the channel table and exposes it through the
 * MdsChannel interface, mapping its db-prefixed columns onto the interface getters. The s, n and t
 * columns are combined on demand into an SNT, which also feeds getServiceID. Instances are passed
 * through a Parcel, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.zenrorio.helpers.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable

import com.zenrorio.phoenix.StreamingMode
import com.zenrorio.phoenix.mds_api.Models.MdsChannel
import com.zenrorio.phoenix.stb.receiver.SNT

/**
 * The unique index lets one channel id appear in several categories, but only once per category;
 * ChannelDao.insertAll then skips a repeated pair.
 */
@Entity(
    tableName = "channel",
    indices = arrayOf(
        Index(
            name = "channel_category_ind",
            unique = true,
            value = arrayOf("id", "category_id")
        )
    )
)
class Channel(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var _Id: Int? = null,

    @ColumnInfo(name = "id")
    var mId: Int? = null,

    @ColumnInfo(name = "category_id")
    var dbCategoryId: Int = -1,

    @ColumnInfo(name = "number")
    var channel_number: Int = -1,

    var s: Int? = null,

    var n: Int? = null,

    var t: Int? = null,

    var content_id: String? = null,

    var dbStreamUrl: String? = null,

    var dbName: String? = null,

    @Ignore
    private var mdsSnt: SNT? = null,

    @ColumnInfo(name = "lcn")
    var dbLcn: Int? = null,

    @ColumnInfo(name = "is_radio")
    var dbRadio: Boolean = false
) : MdsChannel {
    // Reads fields in the order writeToParcel writes them. Nullable Ints go through readValue so
    // that a null survives. Because getLcn() is what gets written, a null dbLcn comes back as 0.
    @Ignore
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(SNT::class.java.classLoader),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as Boolean
    )

    override fun getListId(): String {
        TODO("not implemented")
    }

    override fun getName(): String? = dbName

    override fun setName(value: String?) {
        dbName = value
    }

    override fun getLcn(): Int {
        return dbLcn ?: 0
    }

    // A null mId gives the text "null".
    override fun getId(): String {
        return mId.toString()
    }

    // Returns an SNT only when all of s, n and t are set; for example, s=1, n=2, t=3 gives SNT(1,
    // 2, 3). The stored mdsSnt is not consulted.
    override fun getSNT(): SNT? {
        return if (s != null && n != null && t != null) SNT(s!!, n!!, t!!) else null
    }

    // Returns false for any mode other than OTT, including null.
    override fun isStreamingModeEnable(mode: StreamingMode?): Boolean {
        return (mode == StreamingMode.MODE_OTT &&
                !dbStreamUrl.isNullOrEmpty())

    }

    override fun getContentId(): String? {
        return content_id
    }

    override fun getDescription(): String {
        return ""
    }

    override fun getStreamUrl(): String? {
        return this.dbStreamUrl
    }

    override fun getNumber(): Int {
        return this.channel_number
    }

    override fun isRadio(): Boolean {
        return dbRadio
    }

    // Falls back to getId() when any of s, n or t is missing.
    override fun getServiceID(): String {
        return getSNT()?.toString() ?: getId()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(_Id)
        parcel.writeValue(mId)
        parcel.writeInt(dbCategoryId)
        parcel.writeInt(channel_number)
        parcel.writeValue(s)
        parcel.writeValue(n)
        parcel.writeValue(t)
        parcel.writeString(content_id)
        parcel.writeString(dbStreamUrl)
        parcel.writeString(dbName)
        parcel.writeParcelable(mdsSnt, flags)
        parcel.writeValue(getLcn())
        parcel.writeValue(isRadio())
    }

    // createFromParcel delegates to the Parcel constructor.
    companion object CREATOR : Parcelable.Creator<MdsChannel> {
        var TAG: String = Channel::class.java.simpleName

        override fun createFromParcel(parcel: Parcel): Channel {
            return Channel(parcel)
        }

        override fun newArray(size: Int): Array<MdsChannel?> {
            return arrayOfNulls(size)
        }
    }
}
