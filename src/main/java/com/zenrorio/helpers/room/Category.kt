package com.zenrorio.helpers.room

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "category")
data class Category(@PrimaryKey
                    val id: Int,

                    val position: Int = -1,

                    @ColumnInfo(name = "title")
                    val title: String)
