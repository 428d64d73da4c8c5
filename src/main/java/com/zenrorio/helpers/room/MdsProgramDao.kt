/*
 * Declares Room queries over mds_program that return RxJava Maybe results, plus inserts and
 * deletes. Time arguments are compared against the stored start_time and end_time values.
 */
package com.zenrorio.helpers.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Maybe

@Dao
interface MdsProgramDao{
    @Query("SELECT * FROM mds_program")
    fun getAll(): Maybe<List<MdsProgram>>

    @Query("SELECT * FROM mds_program WHERE id = :id")
    fun getById(id: Int): Maybe<MdsProgram>

    /**
     * Both bounds are inclusive, so a program that starts or ends exactly at currentTime counts as
     * current.
     */
    @Query("SELECT * FROM mds_program WHERE start_time <= :currentTime AND end_time >= :currentTime")
    fun getCurrentProgramms(currentTime: Long): Maybe<List<MdsProgram>>

    /**
     * The comparison is strict, so a program that ends exactly at endTime is left out.
     */
    @Query("SELECT * FROM mds_program WHERE end_time < :endTime")
    fun getAllWithEndedEndTime(endTime: Long = System.currentTimeMillis()): Maybe<List<MdsProgram>>

    @Query("SELECT * FROM mds_program WHERE channel_id = :channelId")
    fun getForChannelId(channelId: Int): Maybe<List<MdsProgram>>

    @Query("SELECT * FROM mds_program WHERE start_time <= :currentTime AND end_time >= :currentTime AND channel_id = :channelId")
    fun getCurrentProgrammForChannel(currentTime: Long, channelId: Int): Maybe<MdsProgram>

    /**
     * A row whose id already exists is left as it was rather than updated.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(vararg mdsProgram: MdsProgram)

    /**
     * Returns how many rows were removed.
     */
    @Query("DELETE FROM mds_program WHERE id IN (:ids)")
    fun deleteByIds(vararg ids: String): Int

    @Delete
    fun deleteAll(vararg program: MdsProgram)

}
