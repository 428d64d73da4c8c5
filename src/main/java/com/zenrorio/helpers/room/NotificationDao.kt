/*
 * Reads, inserts and prunes notification rows, each loaded together with its matching programs.
 */
package com.zenrorio.helpers.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Maybe

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notification")
    fun getAll(): Maybe<List<NotificationWithProgramm>>

    /**
     * Picks the earliest start time, and completes empty when the table has no rows.
     */
    @Query("SELECT * FROM notification ORDER BY startTime LIMIT 1")
    fun getFirst(): Maybe<NotificationWithProgramm>

    /**
     * Removes every reminder due at or before currentTime and returns the count.
     */
    @Query("DELETE FROM notification WHERE startTime <= :currentTime")
    fun clearNotifications(currentTime: Long): Int

    /**
     * Duplicate keys are skipped, and their slot in the returned row ids is -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(vararg notification: Notification): List<Long>

    @Delete
    fun deleteAll(vararg notification: Notification):Int

}
