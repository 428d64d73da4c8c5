/*
 * Link table pairing categories with channels; the composite primary key allows each pair only
 * once.
 */
package com.zenrorio.helpers.room

import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Changes to a channel's _id, or its deletion, cascade to these join rows; category keys use the
 * default action.
 */
@Entity(tableName = "category_channel_join",
        primaryKeys = arrayOf("categoryId", "channelId"),
        foreignKeys = arrayOf(ForeignKey(entity = Category::class,
                parentColumns = arrayOf("id"),
                childColumns = arrayOf("categoryId")),
                ForeignKey(entity = Channel::class,
                        parentColumns = arrayOf("_id"),
                        childColumns = arrayOf("channelId"),
                        onDelete = ForeignKey.CASCADE,
                        onUpdate = ForeignKey.CASCADE)))
data class CategoryChannelJoin(val categoryId: Int, val channelId: Int)
