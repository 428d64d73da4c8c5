/*
 * Maps one EPG program to a row of the mds_program table and exposes it through the MdsEpgEvent
 * interface, which also lets it be passed in a Parcel. Room fills the primary constructor from
 * columns, while the Parcel constructor and writeToParcel carry the same nine fields in one fixed
 * order. Equality looks only at id, channel and start time, and ordering looks only at start time.
 */
package com.zenrorio.helpers.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import com.zenrorio.phoenix.EpgEvent
import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent

/**
 * Start and end times default to -1 when not given, and the id primary key stays null until it is
 * set.
 */
@Entity(tableName = "mds_program")
data class MdsProgram(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var dbId: Int? = null,
    @ColumnInfo(name = "name")
    private val name: String? = "",
    @ColumnInfo(name = "channel_id")
    var channelId: Int?,
    @ColumnInfo(name = "start_time")
    private var startTime: Long = -1,
    @ColumnInfo(name = "end_time")
    private var endTime: Long = -1,
    @ColumnInfo(name = "description")
    private val description: String? = "",
    @ColumnInfo(name = "poster_url")
    private val posterUrl: String? = "",
    @ColumnInfo(name = "show_id")
    private val showId: String? = "",
    @ColumnInfo(name = "service_id")
    private val serviceId: String = ""
) : MdsEpgEvent {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value; Room is told to skip this constructor.
     */
    @Ignore
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!
    )

    override fun getEndTime() = endTime
    override fun getStartTime() = startTime
    override fun getServiceId() = serviceId
    override fun getShowId() = showId
    /**
     * A null dbId becomes the text "null", and getChannelID does the same with a null channelId.
     */
    override fun getId(): String = dbId.toString()
    override fun getChannelID() = channelId.toString()
    override fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    override fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }

    override fun getPosterUrl() = posterUrl
    override fun getName() = name
    /**
     * Sorts by start time alone, and the other event's start time must not be null.
     */
    override fun compareTo(other: EpgEvent): Int = startTime.compareTo(other.getStartTime()!!)
    override fun getDescription() = description
    override fun getShortDescription():String? = description
    override fun describeContents(): Int {
        TODO("not implemented")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(dbId)
        parcel.writeString(name)
        parcel.writeValue(channelId)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeString(description)
        parcel.writeString(posterUrl)
        parcel.writeString(showId)
        parcel.writeString(serviceId)

    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild it from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MdsProgram> {
        override fun createFromParcel(parcel: Parcel): MdsProgram {
            return MdsProgram(parcel)
        }

        override fun newArray(size: Int): Array<MdsProgram?> {
            return arrayOfNulls(size)
        }
    }


    // Two events are the same when id, channel and start time match
    override fun equals(other: Any?): Boolean {
        if (other is MdsEpgEvent) {
            val mdsEvent: MdsEpgEvent = other
            // The other event's id and channel strings are parsed back to Int, with -1 when either
            // is absent or not numeric, so "42" matches dbId 42 and a null dbId matches nothing.
            if (dbId == mdsEvent.getId()?.toIntOrNull() ?: -1 && channelId == mdsEvent.getChannelID()?.toIntOrNull() ?: -1 && startTime == mdsEvent.getStartTime()) {
                return true
            }
        }
        return false
    }

    /**
     * Mixes all nine fields with the usual multiply-by-31 scheme, counting nulls as 0.
     */
    override fun hashCode(): Int {
        var result = dbId?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (channelId?.hashCode() ?: 0)
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (posterUrl?.hashCode() ?: 0)
        result = 31 * result + (showId?.hashCode() ?: 0)
        result = 31 * result + serviceId.hashCode()
        return result
    }
}
