/*
 * A Function that turns a list of EPG events into an Observable emitting that same list once, then
 * completing.
 */
package com.zenrorio.helpers.tv_streaming

import com.zenrorio.phoenix.EpgEvent

import io.reactivex.Observable
import io.reactivex.functions.Function

internal object PlayerFragmentCreateChannelsRowClosure1x1x1 : Function<List<EpgEvent>, Observable<List<EpgEvent>>> {
    override fun apply(it: List<EpgEvent>): Observable<List<EpgEvent>> {
        return Observable.just(it)
    }
}
