package com.lanbetor.radiomanager.router

/**
 * Router capabilities manifest.
 * Which features are supported and which API type to use.
 */
data class RouterCapabilities(
    val brand: String,
    val model: String,
    val supportsGuestWifi: Boolean = false,
    val supportsSsidChange: Boolean = false,
    val supportsPasswordChange: Boolean = false,
    val apiType: String? = null,
    val firmwareVersion: String? = null,
    val notes: String? = null
)
