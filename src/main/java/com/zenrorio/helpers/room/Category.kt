/*
 * Room row for table category with a caller-set id key; position is -1 unless given.
 */
package com.zenrorio.helpers.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "category")
data class Category(@PrimaryKey
                    val id: Int,

                    val position: Int = -1,

                    @ColumnInfo(name = "title")
                    val title: String)
