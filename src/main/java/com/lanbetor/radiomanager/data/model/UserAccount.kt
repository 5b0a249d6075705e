/*
 * Holds one user's account, company, billing and network details as a kotlinx-serializable value,
 * and gives every property a default so that input missing any key still decodes.
 */
package com.lanbetor.radiomanager.data.model

import kotlinx.serialization.Serializable

/**
 * With no arguments, this builds an account whose text fields are empty, whose accountStatus is
 * active and whose balance and amountDue are zero.
 */
@Serializable
data class UserAccount(
    val id: String = "",
    val username: String = "",
    val role: String = "",
    val companyId: String = "",
    val companyName: String = "",
    val companyLogoUrl: String? = null,
    val accountStatus: String = "active",
    val balance: Double = 0.0,
    val amountDue: Double = 0.0,
    val dueDate: String? = null,
    val planName: String? = null,
    val customerId: String? = null,
    val warningMessage: String? = null,
    val techAccessEnabled: Boolean = false,
    val connectionStatus: String? = null,
    val guestSsid: String? = null,
    val guestPassword: String? = null,
)
