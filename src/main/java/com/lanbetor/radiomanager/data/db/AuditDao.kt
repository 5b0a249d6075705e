/*
 * Declares the audit_log statements Room implements: insert returns the new row id, getAll lists
 * newest first, getUnsynced lists only unsynced rows oldest first, and markSynced flags one row by
 * id.
 */
package com.lanbetor.radiomanager.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AuditDao {
    @Insert
    suspend fun insert(entry: AuditEntry): Long

    @Query("SELECT * FROM audit_log ORDER BY timestamp DESC")
    suspend fun getAll(): List<AuditEntry>

    @Query("SELECT * FROM audit_log WHERE synced = 0 ORDER BY timestamp ASC")
    suspend fun getUnsynced(): List<AuditEntry>

    @Query("UPDATE audit_log SET synced = 1 WHERE id = :id")
    suspend fun markSynced(id: Long)
}
