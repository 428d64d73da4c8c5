/*
 * Rx function that emits a given MdsProgram list once as a single-item Observable.
 */
package com.zenrorio.helpers.room

import io.reactivex.Observable
import io.reactivex.functions.Function

internal object AppDatabaseClearEpgEventsClosure : Function<List<MdsProgram>, Observable<List<MdsProgram>>> {
    override fun apply(p1: List<MdsProgram>): Observable<List<MdsProgram>> = Observable.just(p1)
}
