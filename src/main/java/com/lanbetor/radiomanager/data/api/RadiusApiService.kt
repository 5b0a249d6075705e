/*
 * HTTP client for the provider's backend. Each call runs on the IO dispatcher, sends the bearer
 * token when one is set, and comes back as a Result: a non-2xx answer becomes a failure carrying
 * the server's message, or "HTTP <code>" when the body has none.
 */
package com.lanbetor.radiomanager.data.api

import com.lanbetor.radiomanager.data.model.Company
import com.lanbetor.radiomanager.data.model.Invoice
import com.lanbetor.radiomanager.data.model.PaymentStatus
import com.lanbetor.radiomanager.data.model.PermissionsResponse
import com.lanbetor.radiomanager.data.model.ReminderItem
import com.lanbetor.radiomanager.data.model.RouterBrand
import com.lanbetor.radiomanager.data.model.ServicePackage
import com.lanbetor.radiomanager.data.model.Ticket
import com.lanbetor.radiomanager.data.model.UserAccount
import com.lanbetor.radiomanager.data.security.LogRedactingInterceptor
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds one OkHttpClient for the whole app, plus a base URL and token that can be changed at any
 * time. Both values are read only when request() builds a call, so a change affects later requests
 * and not one already sent. Each public method picks a path, and optionally a JSON body, and goes
 * through call(), then request(), then decode().
 */
class RadiusApiService(baseUrl: String) {

    @Volatile private var baseUrl: String = baseUrl.trimEnd('/')
    /**
     * Null means no Authorization header is sent; a blank token is treated the same way by
     * request() and hasToken().
     */
    @Volatile private var authToken: String? = null

    /**
     * ignoreUnknownKeys lets the server add fields without breaking decoding. With explicitNulls
     * off, absent nullable fields decode as null.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /**
     * Timeouts and connection errors are thrown as IOExceptions from execute(), in the same way as
     * the non-2xx failures raised in request().
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(LogRedactingInterceptor())
        .build()

    /**
     * Trimmed like the constructor value, so both entry points give URLs of the same shape.
     */
    fun updateBaseUrl(url: String) { baseUrl = url.trimEnd('/') }
    fun setAuthToken(token: String) { authToken = token }
    fun clearAuthToken() { authToken = null }
    /**
     * Uses the same non-blank test that request() uses to decide whether the Bearer header is
     * attached.
     */
    fun hasToken(): Boolean = !authToken.isNullOrBlank()

    /**
     * Every field has a default, so a body that lacks any of them still decodes; success is false
     * unless the server says otherwise.
     */
    @Serializable
    data class LoginResponse(
        val success: Boolean = false,
        val message: String? = null,
        val accessToken: String? = null,
        val token: String? = null,
        val username: String? = null,
        val role: String? = null,
        val companyId: String? = null,
        val companyName: String? = null
    ) {
        // Backends name the token accessToken or token; the first non-blank one is used.
        val effectiveAccessToken: String? get() = accessToken?.takeIf { it.isNotBlank() } ?: token
        // A blank username becomes null, so callers can fall back with ?:.
        val effectiveUsername: String? get() = username?.takeIf { it.isNotBlank() }
        // Kotlin's uppercase() does not depend on the locale, so "admin" gives "ADMIN" on every
        // device; a blank role gives null.
        val effectiveRole: String? get() = role?.takeIf { it.isNotBlank() }?.uppercase()
    }

    /**
     * Absent keys take these defaults: status "active", money fields 0.0, overdueCount 0, and
     * every other field null.
     */
    @Serializable
    data class ClientStatusDto(
        val companyId: String? = null,
        val companyName: String? = null,
        val companyLogoUrl: String? = null,
        val accountStatus: String = "active",
        val accountBalance: Double = 0.0,
        val amountDue: Double = 0.0,
        val dueDate: String? = null,
        val planName: String? = null,
        val planPrice: Double? = null,
        val serviceType: String? = null,
        val warningMessage: String? = null,
        val connectionStatus: String? = null,
        val guestSsid: String? = null,
        val guestPassword: String? = null,
        val portalEnabled: Boolean? = null,
        val overdueCount: Int = 0
    )

    @Serializable
    data class ResellerDto(
        val id: String = "",
        val name: String = "",
        val username: String = "",
        val logoUrl: String? = null
    )

    @Serializable
    data class GuestWifiDto(
        val guestSsid: String? = null,
        val guestPassword: String? = null
    )

    /**
     * Any 2xx answer counts as success and the body is ignored; a non-2xx answer has already
     * thrown inside request().
     */
    suspend fun testConnection(): Result<Boolean> = call { request("GET", "/api/v1/health"); true }

    /**
     * The returned token is not stored here; the caller must pass effectiveAccessToken to
     * setAuthToken. If a token is already set, it is sent with the login request too.
     */
    suspend fun login(username: String, password: String): Result<LoginResponse> = call {
        decode(LoginResponse.serializer(), request("POST", "/api/v1/auth/login", buildJsonObject {
            put("username", username); put("password", password)
        }))
    }

    /**
     * A list endpoint must answer with a JSON array, because ListSerializer fails on an object.
     */
    suspend fun getCompanies() = get("/api/v1/companies", ListSerializer(Company.serializer()))
    suspend fun getClientStatus() = get("/api/v1/client/status", ClientStatusDto.serializer())
    suspend fun getAccount() = get("/api/v1/account", UserAccount.serializer())
    suspend fun getPackages() = get("/api/v1/packages", ListSerializer(ServicePackage.serializer()))
    suspend fun getInvoices() = get("/api/v1/invoices", ListSerializer(Invoice.serializer()))
    suspend fun getPaymentStatus() = get("/api/v1/payments/status", PaymentStatus.serializer())
    suspend fun getTickets() = get("/api/v1/tickets", ListSerializer(Ticket.serializer()))
    suspend fun getRouterBrands() = get("/api/v1/router-brands", ListSerializer(RouterBrand.serializer()))
    suspend fun getPermissions() = get("/api/v1/permissions", PermissionsResponse.serializer())
    suspend fun getReminders() = get("/api/v1/reminders", ListSerializer(ReminderItem.serializer()))
    suspend fun listResellers() = get("/api/v1/resellers", ListSerializer(ResellerDto.serializer()))
    suspend fun getGuestWifi() = get("/api/v1/client/guest-wifi", GuestWifiDto.serializer())

    /**
     * Returns the ticket as the server echoes it back, including the id and status it assigned.
     */
    suspend fun createTicket(subject: String, category: String, priority: String, description: String): Result<Ticket> = call {
        decode(Ticket.serializer(), request("POST", "/api/v1/tickets", buildJsonObject {
            put("subject", subject); put("category", category); put("priority", priority); put("description", description)
        }))
    }

    /**
     * Only the status code matters; the response body is discarded.
     */
    suspend fun setReseller(resellerId: String): Result<Boolean> = call {
        request("POST", "/api/v1/client/reseller", buildJsonObject { put("resellerId", resellerId) }); true
    }

    suspend fun changeGuestWifi(ssid: String, password: String): Result<GuestWifiDto> = call {
        decode(GuestWifiDto.serializer(), request("POST", "/api/v1/client/guest-wifi", buildJsonObject {
            put("guestSsid", ssid); put("guestPassword", password)
        }))
    }

    /**
     * Each argument may be null, and buildJsonObject's put writes JSON null for it, so the key is
     * still sent.
     */
    suspend fun reportRouterDevice(
        serialNumber: String?,
        macAddress: String?,
        make: String?,
        model: String?,
        frontendIpAddress: String?
    ): Result<Boolean> = call {
        request("POST", "/api/v1/router/device", buildJsonObject {
            put("serialNumber", serialNumber); put("macAddress", macAddress); put("make", make)
            put("model", model); put("frontendIpAddress", frontendIpAddress)
        }); true
    }

    suspend fun registerPushToken(token: String): Result<Boolean> = call {
        // The platform is always sent as "android".
        request("POST", "/api/v1/push/token", buildJsonObject { put("token", token); put("platform", "android") }); true
    }

    /**
     * Shared path for every read-only endpoint: a GET with no body, then decoded with the given
     * serializer.
     */
    private suspend fun <T> get(path: String, serializer: KSerializer<T>): Result<T> =
        call { decode(serializer, request("GET", path)) }

    /**
     * Moves the work to Dispatchers.IO because execute() blocks; the block's outcome is then
     * wrapped by callBlock.
     */
    private suspend fun <T> call(block: () -> T): Result<T> = withContext(Dispatchers.IO) { callBlock(block) }

    /**
     * A malformed body, or one that does not match the model, throws from decodeFromString.
     */
    private fun <T> decode(serializer: KSerializer<T>, body: String): T = json.decodeFromString(serializer, body)

    /** Sends one request and returns the body of a 2xx answer; anything else throws. */
    private fun request(method: String, path: String, body: JsonObject? = null): String {
        // The base URL and path are concatenated as they are; the path is not encoded.
        val builder = Request.Builder().url(baseUrl + path).header("Accept", "application/json")
        authToken?.takeIf { it.isNotBlank() }?.let { builder.header("Authorization", "Bearer $it") }
        // GET gets a null body, which OkHttp requires for GET; every POST here passes a JSON
        // object.
        builder.method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
        // use() closes the response so the connection goes back to the pool, even when the code
        // below throws.
        client.newCall(builder.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // For example, a 401 with {"message":"Invalid credentials"} throws "Invalid
                // credentials", while a 502 with an HTML body throws "HTTP 502". runCatching
                // absorbs parse errors and non-object bodies.
                val message = runCatching { json.parseToJsonElement(text).jsonObject["message"]?.jsonPrimitive?.content }.getOrNull()
                throw IOException(message ?: "HTTP ${response.code}")
            }
            return text
        }
    }
}
