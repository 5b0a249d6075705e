/*
 * Carries the new guest SSID and password for changeGuestWifi.
 */
package com.lanbetor.radiomanager.router

data class GuestWifiChangeRequest(
    val guestSsid: String,
    val guestPassword: String,
)
