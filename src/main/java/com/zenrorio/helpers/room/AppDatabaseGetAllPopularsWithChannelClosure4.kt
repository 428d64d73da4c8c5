/*
 * Lifts an already loaded PopularWithChannel list into an Observable that emits it as its single
 * item before completing, for use inside flatMap.
 */
package com.zenrorio.helpers.room

import io.reactivex.Observable
import io.reactivex.functions.Function

internal object AppDatabaseGetAllPopularsWithChannelClosure4 : Function<List<com.zenrorio.helpers.room.PopularWithChannel>, Observable<List<com.zenrorio.helpers.room.PopularWithChannel>>> {
    override fun apply(p1: List<com.zenrorio.helpers.room.PopularWithChannel>): Observable<List<com.zenrorio.helpers.room.PopularWithChannel>> = Observable.just(p1)
}
