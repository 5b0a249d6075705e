/*
 * Serializable support ticket; createdAt is the creation time in epoch milliseconds.
 */
package com.lanbetor.radiomanager.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Ticket(
    val id: String = "",
    val subject: String = "",
    val status: String = "open",
    val category: String = "",
    val priority: String = "",
    val createdAt: Long = 0L
)
