package com.zenrorio.helpers.room

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "popular_channels")
class PopularChannels(@PrimaryKey var channelId: Int = -1, var count: Int = -1)
