package com.zenrorio.helpers.room

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Relation

class PopularWithChannel {
    @Relation(entityColumn = "id", parentColumn = "channelId")
    lateinit var channels: List<Channel>

    @Embedded
    lateinit var popular: PopularChannels

}
