/*
 * Records a reminder, keyed by program id and start time together.
 */
package com.zenrorio.helpers.room

import androidx.room.Entity

@Entity(tableName = "notification", primaryKeys = ["programId", "startTime"])
class Notification (
    var programId: String="",
    var startTime: Long = 0
)
