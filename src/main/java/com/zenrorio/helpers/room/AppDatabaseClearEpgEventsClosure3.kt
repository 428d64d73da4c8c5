/*
 * Turns a MdsProgram list into an array of their ids, keeping list order.
 */
package com.zenrorio.helpers.room

import io.reactivex.functions.Function

internal object AppDatabaseClearEpgEventsClosure3 : Function<List<MdsProgram>, Array<String>> {
    override fun apply(p1: List<MdsProgram>): Array<String> = p1.map { it.id }.toTypedArray()
}
