/*
 * Room access to the entity table: bulk inserts, lookups and deletes by id, and a title search
 * backed by the title index.
 */
package com.zenrorio.helpers.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import io.reactivex.Maybe

@Dao
interface EntityDao {
    @Query("SELECT * FROM entity")
    fun getAll(): Maybe<List<EntityPhoenix>>

    @Query("SELECT * FROM entity WHERE id IN (:ids)")
    fun selectByIds(vararg ids: String): Maybe<List<EntityPhoenix>>

    /**
     * Rows with the same id and type_id are replaced. The List overload keeps Room's default
     * ABORT, so a duplicate key fails there.
     */
    @Insert(onConflict = REPLACE)
    fun insertAll(vararg entityPhoenix: EntityPhoenix)

    @Insert()
    fun insertAll(entityPhoenix: List<EntityPhoenix>)

    @Delete
    fun deleteAll(vararg entityPhoenix: EntityPhoenix?): Int

    @Query("DELETE FROM entity WHERE id IN (:ids)")
    fun deleteByIds(vararg ids: String?): Int

    /**
     * The caller supplies any % or _ wildcards, and NOCASE ignores letter case.
     */
    @Query("SELECT * FROM entity WHERE title LIKE :title COLLATE NOCASE")
    fun getByTitle(title: String): Maybe<List<EntityPhoenix>>

    @Query("DELETE FROM entity WHERE id IN (:ids)")
    fun clearPrograms(ids: String)
}
