package com.zenrorio.helpers.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import io.reactivex.Maybe
import io.reactivex.Single

@Dao
interface PopularChannelsDao {
    @Query("SELECT * FROM popular_channels")
    fun getAllPopulars(): Maybe<List<PopularChannels>>

    @Query("SELECT * FROM popular_channels where channelId = :id")
    fun getAllPopularsWithId(id: String): Single<PopularChannels>

    @Query("SELECT * FROM popular_channels where channelId = :id")
    fun getAllPopularsWithChannelById(id: String): Maybe<List<PopularWithChannel>>

    @Query("SELECT * FROM popular_channels")
    fun getAllPopularsWithChannel(): Maybe<List<PopularWithChannel>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg channel: PopularChannels): List<Long>

}
