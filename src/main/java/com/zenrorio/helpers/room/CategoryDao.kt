/*
 * Room DAO for the category table: reads all, the first, or one by title, inserts without
 * overwriting, and deletes.
 */
package com.zenrorio.helpers.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import io.reactivex.Maybe

@Dao
interface CategoryDao {
    @Query("SELECT * FROM category")
    fun getAll(): Maybe<List<Category>>

    @Query("SELECT * FROM category LIMIT 1")
    fun getFirst(): Maybe<Category>

    @Query("SELECT * FROM category WHERE title = :title")
    fun getCategoryByTitle(title: String): Maybe<Category>

    /**
     * Rows whose id already exists are skipped, keeping the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(vararg categories: Category)

    @Delete
    fun delete(vararg category: Category): Int
}
