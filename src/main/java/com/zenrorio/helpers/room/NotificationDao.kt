package com.zenrorio.helpers.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import io.reactivex.Maybe

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notification")
    fun getAll(): Maybe<List<NotificationWithProgramm>>

    @Query("SELECT * FROM notification ORDER BY startTime LIMIT 1")
    fun getFirst(): Maybe<NotificationWithProgramm>

    @Query("DELETE FROM notification WHERE startTime <= :currentTime")
    fun clearNotifications(currentTime: Long): Int

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(vararg notification: Notification): List<Long>

    @Delete
    fun deleteAll(vararg notification: Notification):Int

}
