/*
 * Wraps a SearchResult in a Maybe that always emits it rather than completing empty.
 */
package com.zenrorio.helpers.room

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal object AppDatabaseSearchInEntityClosure2 : Function<SearchResult, Maybe<SearchResult>> {
    override fun apply(p1: SearchResult): Maybe<SearchResult> = Maybe.just(p1)
}
