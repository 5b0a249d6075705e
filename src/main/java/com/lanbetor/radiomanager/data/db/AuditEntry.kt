/*
 * Records one actor's action for auditing; timestamp defaults to creation time in epoch
 * milliseconds, and synced starts false.
 */
package com.lanbetor.radiomanager.data.db

data class AuditEntry(
    val id: Long = 0,
    val actorId: String,
    val actorRole: String,
    val action: String,
    val target: String? = null,
    val details: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val sourceIp: String? = null,
    val synced: Boolean = false
)
