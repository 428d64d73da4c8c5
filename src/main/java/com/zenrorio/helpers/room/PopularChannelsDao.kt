/*
 * Reads popularity rows, alone or joined with their channels, and writes them. Writing a channel
 * id that is already stored overwrites the old row.
 */
package com.zenrorio.helpers.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Maybe
import io.reactivex.Single

@Dao
interface PopularChannelsDao {
    @Query("SELECT * FROM popular_channels")
    fun getAllPopulars(): Maybe<List<PopularChannels>>

    /**
     * As a Single, this signals an error instead of completing empty when no row matches.
     */
    @Query("SELECT * FROM popular_channels where channelId = :id")
    fun getAllPopularsWithId(id: String): Single<PopularChannels>

    @Query("SELECT * FROM popular_channels where channelId = :id")
    fun getAllPopularsWithChannelById(id: String): Maybe<List<PopularWithChannel>>

    @Query("SELECT * FROM popular_channels")
    fun getAllPopularsWithChannel(): Maybe<List<PopularWithChannel>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg channel: PopularChannels): List<Long>

}
