package com.zenrorio.helpers.room

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Relation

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
