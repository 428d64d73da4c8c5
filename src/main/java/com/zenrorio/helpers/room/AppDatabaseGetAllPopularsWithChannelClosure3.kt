/*
 * Sorts by popular.count descending: p0 count 5 and p1 count 2 give 2 - 5 = -3, placing 5 first.
 */
package com.zenrorio.helpers.room

internal object AppDatabaseGetAllPopularsWithChannelClosure3 : Comparator<com.zenrorio.helpers.room.PopularWithChannel> {
    override fun compare(p0: com.zenrorio.helpers.room.PopularWithChannel, p1: com.zenrorio.helpers.room.PopularWithChannel): Int = (p1.popular.count - p0.popular.count)
}
