/*
 * Takes the first related channel of a PopularWithChannel; an empty channels list makes index 0
 * throw.
 */
package com.zenrorio.helpers.room

import io.reactivex.functions.Function

internal object AppDatabaseGetAllPopularsWithChannelClosure6 : Function<com.zenrorio.helpers.room.PopularWithChannel, Channel> {
    override fun apply(p1: com.zenrorio.helpers.room.PopularWithChannel): Channel {
        return p1.channels[0]
    }
}
