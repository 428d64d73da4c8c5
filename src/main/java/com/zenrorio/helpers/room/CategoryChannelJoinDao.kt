/*
 * Room DAO for the category-channel link table: inserts links and reads categories with their
 * channels, channels of one category, and categories of one channel.
 */
package com.zenrorio.helpers.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import io.reactivex.Maybe

@Dao
interface CategoryChannelJoinDao {
    /**
     * Plain insert: a pair already present breaks the composite key and throws.
     */
    @Insert
    fun insertJoin(vararg categoryChannelJoins: CategoryChannelJoin)

    @Query("SELECT * from category")
    fun getCategoryesWithChannels(): Maybe<List<CategoryWithChannels>>

    @Query("SELECT * FROM channel " +
            "INNER JOIN category_channel_join " +
            "ON channel.id=category_channel_join.channelId WHERE category_channel_join.categoryId=:categoryId")
    fun getChannelsForCategory(categoryId: Int): Maybe<List<Channel>>;

    @Query("SELECT * FROM category " +
            "INNER JOIN category_channel_join " +
            "ON category.id=category_channel_join.categoryId " +
            "WHERE category_channel_join.channelId=:channelId")
    fun getCategoriesForChannel(channelId: Int): Maybe<List<Category>>

}
