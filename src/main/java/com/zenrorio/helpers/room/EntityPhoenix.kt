/*
 * Defines the entity row shared by programs and channels, keyed on id plus type_id, so the same
 * numeric id can exist once per type.
 */
package com.zenrorio.helpers.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "entity",
    primaryKeys = ["id", "type_id"],
    indices = [Index(
        name = "title",
        unique = false,
        value = ["title"]
    )]
)
data class EntityPhoenix(
    val id: Int,
    @ColumnInfo(name = "type_id")
    val typeID: String,
    val title: String = "",
    val description: String?  = "",
    val favorite: Int?  = 0
) {
    /**
     * These are the type_id values that separate the two kinds.
     */
    companion object Type {
        val PROGRAM = "mds_program"
        val CHANNEL = "channel"
    }
}
