package com.lanbetor.radiomanager.data.model

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding fills absent keys with values describing a paid,
 * active, unsuspended account with nothing due.
 */
@Serializable
data class PaymentStatus(
    val isPaid: Boolean = true,
    val amountDue: Double = 0.0,
    val dueDate: String? = null,
    val accountStatus: String = "active",
    val suspended: Boolean = false,
    val suspensionMessage: String? = null,
    val reminderDay: Int? = null,
    val serverDate: String? = null
)
