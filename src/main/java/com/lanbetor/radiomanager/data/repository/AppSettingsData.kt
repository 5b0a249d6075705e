/*
 * A serializable holder decoded from and encoded to the JSON string by AppSettings. Defaults fill
 * any field missing from the stored JSON.
 */
package com.lanbetor.radiomanager.data.repository

import com.lanbetor.radiomanager.data.model.ServerConfig
import kotlinx.serialization.Serializable

@Serializable
data class AppSettingsData(
    val serverConfig: ServerConfig = ServerConfig(),
    val selectedCompanyId: String = "",
    val isFirstLaunch: Boolean = true
)
