/*
 * Loads a notification row together with the mds_program rows whose id equals its programId.
 */
package com.zenrorio.helpers.room

import androidx.room.Embedded
import androidx.room.Relation

class NotificationWithProgramm {
    @Relation(entityColumn = "id", parentColumn = "programId")
    var mdsProgram: List<MdsProgram>? = null
        get() = field
        set(value) {
            field = value
        }

    @Embedded
    var notification: Notification? = null

}
