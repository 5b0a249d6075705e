/*
 * Outcome of a guest Wi-Fi change, with an optional message.
 */
package com.lanbetor.radiomanager.router

data class GuestWifiChangeResult(
    val success: Boolean,
    val message: String? = null,
)
