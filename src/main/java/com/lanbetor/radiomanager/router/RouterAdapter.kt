package com.lanbetor.radiomanager.router

import com.lanbetor.radiomanager.data.model.RouterBrand

/**
 * Interface for router-specific implementations.
 * Each adapter implements communication with a specific router brand/model.
 */
interface RouterAdapter {

    /**
     * Brand identifier
     */
    val brand: String

    /**
     * Model identifier
     */
    val model: String

    /**
     * Test connectivity to the router.
     * @return Result.success(true) if connection succeeds, error otherwise.
     */
    suspend fun testConnection(
        host: String,
        port: Int,
        username: String,
        password: String,
        useHttps: Boolean,
    ): Result<Boolean>

    /**
     * Probe router capabilities — what operations are supported.
     * @return RouterCapabilities with feature flags.
     */
    suspend fun probeCapabilities(
        host: String,
        port: Int,
        username: String,
        password: String,
        useHttps: Boolean,
    ): Result<RouterCapabilities>

    /**
     * Change guest Wi-Fi SSID and password.
     * @param request GuestWifiChangeRequest with new SSID and password.
     * @return GuestWifiChangeResult with success status and message.
     */
    suspend fun changeGuestWifi(
        host: String,
        port: Int,
        username: String,
        password: String,
        useHttps: Boolean,
        request: GuestWifiChangeRequest,
    ): Result<GuestWifiChangeResult>

    /**
     * Get device information (optional — default returns failure).
     */
    suspend fun getDeviceInfo(
        host: String,
        port: Int,
        username: String,
        password: String,
        useHttps: Boolean,
    ): Result<RouterDeviceInfo> = 
        Result.failure(UnsupportedOperationException("Device info not supported"))

    /**
     * List supported brands/models for this adapter.
     */
    fun supportedBrands(): List<RouterBrand>
}
