/*
 * MikroTik RouterOS adapter over the router's HTTP REST interface (/rest/...), with HTTP Basic
 * authentication as the admin user. The guest network is the wireless interface whose name
 * contains "guest"; its SSID is set on the interface and its password on its security profile.
 * Each suspend method runs on the IO dispatcher and returns a Result instead of throwing.
 */
package com.lanbetor.radiomanager.router

import com.lanbetor.radiomanager.data.model.RouterBrand
import com.lanbetor.radiomanager.data.model.RouterModel
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Keeps no session or state between calls apart from the HTTP client. Each method receives the
 * full credentials and sends Basic auth on every request, so methods can be called in any order.
 */
class MikroTikAdapter : RouterAdapter {

    override val brand: String = "MikroTik"
    override val model: String = "RouterOS"

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /** A rejected login (401/403) or a router without REST (404) is false; no answer is a failure. */
    override suspend fun testConnection(
        host: String, port: Int, username: String, password: String, useHttps: Boolean,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // The response body is never read; only the status decides the Boolean. Network exceptions
        // are caught by runCatching and become failures.
        runCatching {
            client.newCall(build(host, port, username, password, useHttps, "/rest/system/resource")).execute()
                .use { it.isSuccessful }
        }
    }

    override suspend fun probeCapabilities(
        host: String, port: Int, username: String, password: String, useHttps: Boolean,
    ): Result<RouterCapabilities> = withContext(Dispatchers.IO) {
        runCatching {
            // The model falls back to "RouterOS" when board-name is missing. The capability flags
            // are set to true without being read from the router.
            val resource = call(host, port, username, password, useHttps, "/rest/system/resource").jsonObject
            RouterCapabilities(
                brand = brand,
                model = resource.text("board-name") ?: model,
                supportsGuestWifi = true,
                supportsSsidChange = true,
                supportsPasswordChange = true,
                apiType = "REST",
                firmwareVersion = resource.text("version"),
            )
        }
    }

    override suspend fun changeGuestWifi(
        host: String, port: Int, username: String, password: String, useHttps: Boolean,
        request: GuestWifiChangeRequest,
    ): Result<GuestWifiChangeResult> = withContext(Dispatchers.IO) {
        runCatching {
            // Picks the first wireless interface, in the router's order, whose name contains
            // "guest" in any letter case; "wlan-Guest" would match.
            val guest = call(host, port, username, password, useHttps, "/rest/interface/wireless").jsonArray
                .map { it.jsonObject }
                .firstOrNull { it.text("name")?.contains("guest", ignoreCase = true) == true }
                ?: throw IOException("No guest wireless interface on the router")
            // The interface is addressed by its ".id" field, not by its name.
            call(host, port, username, password, useHttps, "/rest/interface/wireless/${guest.text(".id")}", "PATCH",
                buildJsonObject { put("ssid", request.guestSsid) })
            // The password does not live on the interface, so the interface's security-profile
            // name leads to the object that must be patched.
            val profile = guest.text("security-profile") ?: throw IOException("Guest interface has no security profile")
            // The profile is matched by exact, case-sensitive name against the profile name taken
            // from the interface.
            val profileId = call(host, port, username, password, useHttps, "/rest/interface/wireless/security-profiles").jsonArray
                .map { it.jsonObject }
                .firstOrNull { it.text("name") == profile }?.text(".id")
                ?: throw IOException("Security profile $profile not found")
            call(host, port, username, password, useHttps, "/rest/interface/wireless/security-profiles/$profileId", "PATCH",
                buildJsonObject { put("wpa2-pre-shared-key", request.guestPassword) })
            // The message repeats the requested SSID; nothing is read back from the router to
            // confirm it.
            GuestWifiChangeResult(success = true, message = "Guest Wi-Fi set to ${request.guestSsid}")
        }
    }

    override suspend fun getDeviceInfo(
        host: String, port: Int, username: String, password: String, useHttps: Boolean,
    ): Result<RouterDeviceInfo> = withContext(Dispatchers.IO) {
        runCatching {
            // Two separate requests: the routerboard supplies the model and serial number, and the
            // interface list supplies the MAC.
            val board = call(host, port, username, password, useHttps, "/rest/system/routerboard").jsonObject
            // Takes the MAC of the first interface, in list order, that has a non-blank one; this
            // is null if none has.
            val mac = call(host, port, username, password, useHttps, "/rest/interface").jsonArray
                .map { it.jsonObject }
                .firstNotNullOfOrNull { it.text("mac-address")?.takeIf { m -> m.isNotBlank() } }
            RouterDeviceInfo(
                make = brand,
                model = board.text("model"),
                serialNumber = board.text("serial-number"),
                macAddress = mac,
                ipAddress = host,
            )
        }
    }

    /**
     * One brand with one model, marked with the "REST" API type.
     */
    override fun supportedBrands(): List<RouterBrand> = listOf(
        RouterBrand(id = "mikrotik", name = "MikroTik", models = listOf(RouterModel("routeros", "RouterOS", true, "REST"))),
    )

    private fun build(
        host: String, port: Int, username: String, password: String, useHttps: Boolean,
        path: String, method: String = "GET", body: JsonObject? = null,
    ): Request = Request.Builder()
        .url("${if (useHttps) "https" else "http"}://$host:$port$path")
        .header("Authorization", Credentials.basic(username, password))
        .method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
        .build()

    /**
     * A non-2xx status throws with the code. The returned element is cast by callers with
     * jsonObject or jsonArray, which throw if the shape differs; runCatching in the caller turns
     * that into a failure.
     */
    private fun call(
        host: String, port: Int, username: String, password: String, useHttps: Boolean,
        path: String, method: String = "GET", body: JsonObject? = null,
    ) = client.newCall(build(host, port, username, password, useHttps, path, method, body)).execute().use { response ->
        if (!response.isSuccessful) throw IOException("Router answered HTTP ${response.code}")
        // A blank body, such as an empty PATCH reply, is parsed as "{}" so parsing never fails on
        // an empty answer.
        Json.parseToJsonElement(response.body?.string().orEmpty().ifBlank { "{}" })
    }

    /**
     * A missing key gives null; a nested object or array under the key throws.
     */
    private fun JsonObject.text(key: String): String? = this[key]?.jsonPrimitive?.content
}
