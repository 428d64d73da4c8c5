/*
 * Stores one counter row per channel id.
 */
package com.zenrorio.helpers.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "popular_channels")
class PopularChannels(@PrimaryKey var channelId: Int = -1, var count: Int = -1)
