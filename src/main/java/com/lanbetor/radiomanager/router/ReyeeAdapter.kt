/*
 * Reyee (and Mercusys-style) adapter: the router's web API logs in with the admin password alone
 * (the user defaults to "admin") and hands back a session id, which each later JSON call carries
 * as its auth query parameter. Each suspend method runs on the IO dispatcher and returns a Result
 * instead of throwing.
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
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Caches no session: every rpc() logs in again first, so each public method costs one POST to auth
 * and then one POST to the module.
 */
class ReyeeAdapter : RouterAdapter {

    override val brand: String = "Reyee"
    override val model: String = "EasyGateway"

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /** A refused password or a router whose API is off is false; no answer at all is a failure. */
    override suspend fun testConnection(
        host: String, port: Int, username: String, password: String, useHttps: Boolean,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // login() returning null means a refusal, which gives false; exceptions such as timeouts
        // become a failed Result.
        runCatching { login(host, port, username, password, useHttps) != null }
    }

    override suspend fun probeCapabilities(
        host: String, port: Int, username: String, password: String, useHttps: Boolean,
    ): Result<RouterCapabilities> = withContext(Dispatchers.IO) {
        runCatching {
            // The model falls back to "EasyGateway" when the router does not report one.
            val info = rpc(host, port, username, password, useHttps, "system", "getDeviceInfo")
            RouterCapabilities(
                brand = brand,
                model = info.text("model") ?: model,
                supportsGuestWifi = true,
                supportsSsidChange = true,
                supportsPasswordChange = true,
                apiType = "JSON-RPC",
                firmwareVersion = info.text("firmware"),
            )
        }
    }

    override suspend fun changeGuestWifi(
        host: String, port: Int, username: String, password: String, useHttps: Boolean,
        request: GuestWifiChangeRequest,
    ): Result<GuestWifiChangeResult> = withContext(Dispatchers.IO) {
        runCatching {
            // The SSID and password are set together in one call, unlike the two-step MikroTik
            // flow.
            rpc(host, port, username, password, useHttps, "wireless", "setGuestWifi", buildJsonObject {
                put("ssid", request.guestSsid); put("password", request.guestPassword)
            })
            GuestWifiChangeResult(success = true, message = "Guest Wi-Fi set to ${request.guestSsid}")
        }
    }

    override suspend fun getDeviceInfo(
        host: String, port: Int, username: String, password: String, useHttps: Boolean,
    ): Result<RouterDeviceInfo> = withContext(Dispatchers.IO) {
        runCatching {
            // Sends the same request as probeCapabilities but reads serialNumber and mac from it.
            val info = rpc(host, port, username, password, useHttps, "system", "getDeviceInfo")
            RouterDeviceInfo(
                make = brand,
                model = info.text("model"),
                serialNumber = info.text("serialNumber"),
                macAddress = info.text("mac"),
                ipAddress = host,
            )
        }
    }

    /**
     * One brand with one model, marked with the "JSON-RPC" API type.
     */
    override fun supportedBrands(): List<RouterBrand> = listOf(
        RouterBrand(id = "reyee", name = "Reyee", models = listOf(RouterModel("eg", "EasyGateway", true, "JSON-RPC"))),
    )

    /** Returns the session id, or null when the password is refused or the API is off. */
    private fun login(host: String, port: Int, username: String, password: String, useHttps: Boolean): String? {
        // The body has the form {"method":"login","params":{"username":…,"password":…}}; a blank
        // username is sent as "admin".
        val body = buildJsonObject {
            put("method", "login")
            putJsonObject("params") { put("username", username.ifBlank { "admin" }); put("password", password) }
        }
        // A non-2xx answer from the auth endpoint counts as a refusal, not an error.
        val answer = post(url(host, port, useHttps, "auth"), body) ?: return null
        // Only code 0 is accepted; a missing code is null and is refused too. A non-integer code
        // throws from int.
        if (answer["code"]?.jsonPrimitive?.int != 0) return null
        // The session id sits at data.sid; if it is missing the result is null, which callers
        // treat as a failed login.
        return answer["data"]?.jsonObject?.text("sid")
    }

    private fun rpc(
        host: String, port: Int, username: String, password: String, useHttps: Boolean,
        module: String, method: String, params: JsonObject = JsonObject(emptyMap()),
    ): JsonObject {
        // Each rpc() starts with a fresh login; the session id is used for this one request only.
        val sid = login(host, port, username, password, useHttps) ?: throw IOException("Router login failed")
        val answer = post("${url(host, port, useHttps, module)}?auth=$sid", buildJsonObject {
            put("method", method); put("params", params)
        }) ?: throw IOException("Router API is not available")
        // For example, {"code":3} with no message throws "Router error 3", and a missing code
        // throws "Router error null".
        val code = answer["code"]?.jsonPrimitive?.int
        if (code != 0) throw IOException(answer.text("message") ?: "Router error $code")
        // An answer without data yields an empty object, so text() lookups on it return null
        // instead of throwing.
        return answer["data"]?.jsonObject ?: JsonObject(emptyMap())
    }

    private fun url(host: String, port: Int, useHttps: Boolean, module: String) =
        "${if (useHttps) "https" else "http"}://$host:$port/cgi-bin/luci/api/$module"

    /** Null for a non-2xx answer; the parsed body otherwise. */
    private fun post(url: String, body: JsonObject): JsonObject? {
        val request = Request.Builder().url(url)
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        // On a 2xx status, an empty or non-object body throws while parsing; that is not turned
        // into null.
        return client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) null
            else Json.parseToJsonElement(response.body?.string().orEmpty()).jsonObject
        }
    }

    /**
     * A missing key gives null; a nested object or array under the key throws.
     */
    private fun JsonObject.text(key: String): String? = this[key]?.jsonPrimitive?.content
}
