/*
 * Read-only fallback for routers without a dedicated adapter: testConnection sends one plain GET
 * to the router's root URL, while probeCapabilities and changeGuestWifi never contact the device.
 * Each suspend method runs on the IO dispatcher and returns a Result instead of throwing.
 */
package com.lanbetor.radiomanager.router

import com.lanbetor.radiomanager.data.model.RouterBrand
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Generic router adapter — minimal connectivity check only.
 * For unknown/untested models — no write access.
 */
class GenericAdapter : RouterAdapter {

    override val brand: String = "Generic"
    override val model: String = "generic"

    /**
     * Each adapter instance has its own client; connecting gives up after 10 seconds, and reading
     * gives up after 15 seconds without data.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    override suspend fun testConnection(
        host: String,
        port: Int,
        username: String,
        password: String,
        useHttps: Boolean,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val scheme = if (useHttps) "https" else "http"
            val url = "$scheme://$host:$port/"
            val request = Request.Builder()
                .url(url)
                .get()
                .build()
            // No credentials are sent, and isSuccessful means a 2xx status, so a 401 yields
            // success(false) rather than a failure.
            client.newCall(request).execute().use { response ->
                Result.success(response.isSuccessful)
            }
        } catch (e: Exception) {
            // Timeouts and unreachable hosts also land here.
            Result.failure(e)
        }
    }

    override suspend fun probeCapabilities(
        host: String,
        port: Int,
        username: String,
        password: String,
        useHttps: Boolean,
    ): Result<RouterCapabilities> = withContext(Dispatchers.IO) {
        // A fixed answer, built with no network call.
        Result.success(
            RouterCapabilities(
                brand,
                model,
                false,
                false,
                false,
                null,
                notes = "Generic router — capabilities unknown. Verify actual model before enabling any changes.",
            )
        )
    }

    override suspend fun changeGuestWifi(
        host: String,
        port: Int,
        username: String,
        password: String,
        useHttps: Boolean,
        request: GuestWifiChangeRequest,
    ): Result<GuestWifiChangeResult> = withContext(Dispatchers.IO) {
        // Generic adapter does not support changes
        Result.failure(UnsupportedOperationException("Generic router does not support guest Wi-Fi changes"))
    }

    override fun supportedBrands(): List<RouterBrand> = listOf(
        RouterBrand(
            id = "generic",
            name = "Generic",
            models = emptyList(),
        ),
    )
}
