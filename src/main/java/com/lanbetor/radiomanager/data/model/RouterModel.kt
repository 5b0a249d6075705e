/*
 * Serializable router model; absent fields decode to empty strings, false or null.
 */
package com.lanbetor.radiomanager.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RouterModel(
    val id: String = "",
    val name: String = "",
    val supportsGuestWifi: Boolean = false,
    val apiType: String? = null
)
