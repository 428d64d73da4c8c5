/*
 * Pairs a popular_channels row with the Channel rows whose id equals its channelId.
 */
package com.zenrorio.helpers.room

import androidx.room.Embedded
import androidx.room.Relation

class PopularWithChannel {
    @Relation(entityColumn = "id", parentColumn = "channelId")
    lateinit var channels: List<Channel>

    @Embedded
    lateinit var popular: PopularChannels

}
