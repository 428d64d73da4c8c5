/*
 * Pass-through Rx function: the same PopularWithChannel list comes back, unchanged in content and
 * order.
 */
package com.zenrorio.helpers.room

import io.reactivex.functions.Function

internal object AppDatabaseGetAllPopularsWithChannelClosure5 : Function<List<com.zenrorio.helpers.room.PopularWithChannel>, List<com.zenrorio.helpers.room.PopularWithChannel>> {
    override fun apply(p1: List<com.zenrorio.helpers.room.PopularWithChannel>): List<com.zenrorio.helpers.room.PopularWithChannel> = p1
}
