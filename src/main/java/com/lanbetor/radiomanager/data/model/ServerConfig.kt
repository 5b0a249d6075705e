/*
 * Address of the provider's backend and the technician login for it; stored inside
 * AppSettingsData, with the credentials blanked there by AppRepository.
 */
package com.lanbetor.radiomanager.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerConfig(
    val host: String = "",
    val port: Int = 3000,
    val useHttps: Boolean = false,
    val technicianUsername: String = "",
    val technicianPassword: String = ""
) {
    /** For example host "10.0.0.5", port 3000, no HTTPS gives "http://10.0.0.5:3000". */
    fun baseUrl(): String = "${if (useHttps) "https" else "http"}://${host.trim()}:$port"
}
