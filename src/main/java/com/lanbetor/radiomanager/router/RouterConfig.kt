package com.lanbetor.radiomanager.router

import kotlinx.serialization.Serializable

/**
 * Connection settings for a saved router.
 */
@Serializable
data class RouterConfig(
    val id: String = "",
    val name: String = "",
    val brandId: String = "",
    val modelId: String = "",
    val host: String = "",                 // IP or hostname
    val port: Int = 80,
    val useHttps: Boolean = false,
    val adminUsername: String = "",
    val adminPassword: String = "",
    val isDefault: Boolean = false
)
