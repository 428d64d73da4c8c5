/*
 * Identity Rx map step that passes the MdsProgram list through unchanged.
 */
package com.zenrorio.helpers.room

import io.reactivex.functions.Function

internal object AppDatabaseClearEpgEventsClosure2 : Function<List<MdsProgram>, List<MdsProgram>> {
    override fun apply(p1: List<MdsProgram>): List<MdsProgram> = p1
}
