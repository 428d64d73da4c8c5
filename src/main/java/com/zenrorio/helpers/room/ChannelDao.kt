/*
 * Room queries over the channel table, with every read returned as an RxJava Maybe so callers
 * subscribe instead of blocking.
 */
package com.zenrorio.helpers.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.IGNORE
import androidx.room.Query

import io.reactivex.Maybe

@Dao
interface ChannelDao {
    @Query("SELECT * FROM channel")
    fun getAll(): Maybe<List<Channel>>

    @Query("SELECT category_id FROM channel where id = :id")
    fun getCategoryForChannel(id: Int): Maybe<List<Int>>

    /**
     * Gives a category of the channel other than excludeCategory. The Maybe completes empty when
     * no row matches.
     */
    @Query("SELECT category_id FROM channel where id = :id AND category_id != :excludeCategory")
    fun getCategoryForChannel(id: Int, excludeCategory: String): Maybe<Int>

    @Query("SELECT * FROM channel where id = :id")
    fun getbyId(id: Int): Maybe<Channel>

    /**
     * IGNORE skips rows whose key or id/category_id pair already exists.
     */
    @Insert(onConflict = IGNORE)
    fun insertAll(vararg channel: Channel)

    @Delete
    fun delete(vararg channel: Channel): Int

    @Query("DELETE FROM channel")
    fun deleteAll(): Int
}
