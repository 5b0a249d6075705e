/*
 * Holds one invoice record that kotlinx.serialization can encode and decode.
 */
package com.lanbetor.radiomanager.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input missing any of them still decodes.
 */
@Serializable
data class Invoice(
    val id: String = "",
    val customerId: String = "",
    val amount: Double = 0.0,
    val dueDate: String? = null,
    val status: String = "pending",
    val pdfUrl: String? = null
)
