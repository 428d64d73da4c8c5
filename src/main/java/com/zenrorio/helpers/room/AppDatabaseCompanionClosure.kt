/*
 * Builds an AppDatabase on the file Phoenix.db, always from the given context's application
 * context.
 */
package com.zenrorio.helpers.room

import androidx.room.Room
import android.content.Context

internal object AppDatabaseCompanionClosure : (Context) -> AppDatabase {
    override fun invoke(p1: Context): AppDatabase = Room.databaseBuilder(p1.applicationContext,
            AppDatabase::class.java, "Phoenix.db").build()
}
