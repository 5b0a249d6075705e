/*
 * Serializable set of four permission flags; any flag missing from decoded input defaults to
 * false.
 */
package com.lanbetor.radiomanager.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PermissionsResponse(
    val canAccessTech: Boolean = false,
    val canChangeGuestWifi: Boolean = false,
    val canViewInvoices: Boolean = false,
    val techAccessEnabled: Boolean = false
)
