/*
 * Holds a router's identity and addresses; every field is nullable and defaults to null.
 */
package com.lanbetor.radiomanager.router

data class RouterDeviceInfo(
    val make: String? = null,
    val model: String? = null,
    val serialNumber: String? = null,
    val macAddress: String? = null,
    val ipAddress: String? = null
)
