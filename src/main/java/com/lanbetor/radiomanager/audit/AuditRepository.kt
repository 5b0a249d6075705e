/*
 * Thin suspend wrapper over AuditDao: record builds an entry from the caller's fields and inserts
 * it, and a sync pass reads getUnsynced and then calls markSynced for each id it has sent.
 */
package com.lanbetor.radiomanager.audit

import com.lanbetor.radiomanager.data.db.AuditDao
import com.lanbetor.radiomanager.data.db.AuditEntry

class AuditRepository(private val auditDao: AuditDao) {

    suspend fun record(
        actorId: String,
        actorRole: String,
        action: String,
        target: String? = null,
        details: String? = null,
        sourceIp: String? = null
    ): Long {
        // id, timestamp and synced are left to AuditEntry's defaults, and the returned Long is the
        // new row id.
        val entry = AuditEntry(
            actorId = actorId,
            actorRole = actorRole,
            action = action,
            target = target,
            details = details,
            sourceIp = sourceIp
        )
        return auditDao.insert(entry)
    }

    suspend fun getAll(): List<AuditEntry> = auditDao.getAll()

    suspend fun getUnsynced(): List<AuditEntry> = auditDao.getUnsynced()

    suspend fun markSynced(id: Long) = auditDao.markSynced(id)
}
