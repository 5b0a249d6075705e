/*
 * Keeps the app's credentials and session, loads account data and stores router settings, sitting
 * between the view layer, the API client, plain settings and a secure key-value store. Technician
 * credentials, the bearer token, the linked client username and the router config live only in the
 * secure store, and the server config saved to settings has its credential fields blanked. Login
 * writes the token both to the API client's memory and to the secure store, and restoreSavedToken
 * copies it back after a restart. When a token is present, account and payment reads use the
 * client-status call first. Most other reads turn a failure, and some turn an empty list, into a
 * successful Result holding built-in demo data or an empty list.
 */
package com.lanbetor.radiomanager.data.repository

import android.util.Log
import com.lanbetor.radiomanager.data.api.RadiusApiService
import com.lanbetor.radiomanager.data.model.Company
import com.lanbetor.radiomanager.data.model.Invoice
import com.lanbetor.radiomanager.data.model.PaymentStatus
import com.lanbetor.radiomanager.data.model.PermissionsResponse
import com.lanbetor.radiomanager.data.model.ReminderItem
import com.lanbetor.radiomanager.data.model.RouterBrand
import com.lanbetor.radiomanager.data.model.RouterModel
import com.lanbetor.radiomanager.data.model.ServerConfig
import com.lanbetor.radiomanager.data.model.ServicePackage
import com.lanbetor.radiomanager.data.model.Ticket
import com.lanbetor.radiomanager.data.model.UserAccount
import com.lanbetor.radiomanager.data.security.SecureStoreAdapter
import com.lanbetor.radiomanager.router.RouterAdapter
import com.lanbetor.radiomanager.router.RouterAdapterFactory
import com.lanbetor.radiomanager.router.RouterConfig
import com.lanbetor.radiomanager.router.RouterDeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.serialization.json.Json
import java.util.Locale

/**
 * The class is itself a CoroutineScope backed by MainScope, so any coroutine launched on it runs
 * on the main dispatcher.
 */
class AppRepository(
    val apiService: RadiusApiService,
    val settings: AppSettings,
    val secureStore: SecureStoreAdapter
) : CoroutineScope by MainScope() {

    // Saved router configs are decoded leniently: unknown keys are ignored.
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Settings hold blank credential fields after saveServerConfig, so the technician pair is
     * taken from the secure store and overlaid on a copy.
     */
    fun getServerConfig(): ServerConfig {
        val config = settings.getServerConfig()
        return config.copy(
            technicianUsername = secureStore.getString(SecureStoreAdapter.KEY_TECH_USERNAME),
            technicianPassword = secureStore.getString(SecureStoreAdapter.KEY_TECH_PASSWORD)
        )
    }

    fun saveServerConfig(config: ServerConfig) {
        // Credentials are blanked before the config reaches plain settings, so they are kept only
        // in the secure store.
        settings.saveServerConfig(config.copy(
            technicianUsername = "",
            technicianPassword = ""
        ))
        // A blank field never overwrites a stored value: saving with an empty password keeps the
        // previously stored password.
        if (config.technicianUsername.isNotBlank()) {
            secureStore.putString(SecureStoreAdapter.KEY_TECH_USERNAME, config.technicianUsername)
        }
        if (config.technicianPassword.isNotBlank()) {
            secureStore.putString(SecureStoreAdapter.KEY_TECH_PASSWORD, config.technicianPassword)
        }
        // The API client is pointed at the new base URL at once, so later calls go to the saved
        // server.
        apiService.updateBaseUrl(config.baseUrl())
    }

    suspend fun testConnection(): Result<Boolean> {
        return apiService.testConnection()
    }

    suspend fun login(username: String, password: String): Result<LoginResult> {
        val result = apiService.login(username, password)
        // The return inside this inline lambda leaves login itself, so the failure line below runs
        // only when the call failed.
        result.onSuccess { response ->
            val token = response.effectiveAccessToken ?: ""
            if (token.isNotBlank()) {
                apiService.setAuthToken(token)
            }
            secureStore.putString(SecureStoreAdapter.KEY_API_TOKEN, token)
            // When the response has no username, the name the user typed is stored.
            secureStore.putString(SecureStoreAdapter.KEY_CLIENT_USERNAME, response.effectiveUsername ?: username)

            // Role defaults to "CUSTOMER" when absent.
            return Result.success(LoginResult(
                success = response.success,
                message = response.message,
                token = token,
                role = response.effectiveRole ?: "CUSTOMER",
                companyId = response.companyId ?: "",
                companyName = response.companyName ?: "",
                username = response.effectiveUsername ?: username
            ))
        }
        // Only the message is kept; the original exception type is replaced by a plain Exception,
        // with "Login failed" used when there is no message.
        return Result.failure(Exception(result.exceptionOrNull()?.message ?: "Login failed"))
    }

    fun logout() {
        // Only the in-memory token is cleared; the stored token stays, so restoreSavedToken or
        // getAccount will attach it again.
        apiService.clearAuthToken()
    }

    /**
     * Client-side unlink:
     *  - clears the bearer token so subsequent login requires fresh credentials
     *  - clears the remembered client username
     *  - **does NOT** clear tech credentials, which live in their own slot.
     */
    fun unlinkClient() {
        // Dropping both the in-memory and the stored token means getAccount's restoreSavedToken
        // finds nothing to attach.
        apiService.clearAuthToken()
        secureStore.remove(SecureStoreAdapter.KEY_API_TOKEN)
        secureStore.remove(SecureStoreAdapter.KEY_CLIENT_USERNAME)
    }

    /**
     * Returns true if the supplied credentials match the saved technician profile.
     *
     * Falls through to false when:
     *  - either supplied credential is blank
     *  - no tech creds have been saved yet
     *  - either the username or password doesn't match the saved technician profile
     */
    fun credentialsMatchSavedTech(username: String, password: String): Boolean {
        if (username.isBlank() || password.isBlank()) return false
        val savedUser = secureStore.getString(SecureStoreAdapter.KEY_TECH_USERNAME)
        val savedPass = secureStore.getString(SecureStoreAdapter.KEY_TECH_PASSWORD)
        if (savedUser.isBlank() || savedPass.isBlank()) return false
        // The username is trimmed on both sides and the password is compared exactly: " tech "
        // matches a stored "tech", but "pass " does not match "pass".
        return username.trim() == savedUser.trim() && password == savedPass
    }

    /**
     * Both values must be non-blank; a saved username alone counts as no credentials.
     */
    fun hasSavedTechCredentials(): Boolean {
        val savedUser = secureStore.getString(SecureStoreAdapter.KEY_TECH_USERNAME)
        val savedPass = secureStore.getString(SecureStoreAdapter.KEY_TECH_PASSWORD)
        return savedUser.isNotBlank() && savedPass.isNotBlank()
    }

    /**
     * The username is stored trimmed here, while saveServerConfig stores it as given; blank inputs
     * leave the stored value unchanged.
     */
    fun saveTechCredentials(username: String, password: String) {
        if (username.isNotBlank()) {
            secureStore.putString(SecureStoreAdapter.KEY_TECH_USERNAME, username.trim())
        }
        if (password.isNotBlank()) {
            secureStore.putString(SecureStoreAdapter.KEY_TECH_PASSWORD, password)
        }
    }

    fun getStoredToken(): String {
        return secureStore.getString(SecureStoreAdapter.KEY_API_TOKEN)
    }

    // ---- Data fetches (with demo fallback) ----

    suspend fun getCompanies(): Result<List<Company>> {
        // An empty list and a failure both become a successful Result with the two demo companies,
        // so callers never see an error.
        val result = apiService.getCompanies()
        return result.fold(
            onSuccess = { if (it.isNotEmpty()) result else Result.success(mockCompanies()) },
            onFailure = { Result.success(mockCompanies()) }
        )
    }

    suspend fun getAccount(): Result<UserAccount> {
        // With a linked-client token, read the live client status first.
        restoreSavedToken()
        if (apiService.hasToken()) {
            val client = apiService.getClientStatus()
            Log.i(
                "AppRepository",
                "getAccount status success=${client.isSuccess} " +
                    (client.exceptionOrNull()?.let { "err=${it::class.simpleName}: ${it.message?.take(120)}" } ?: "")
            )
            // A failed client-status call falls through to the account endpoint below instead of
            // returning its error.
            client.onSuccess { status ->
                return Result.success(
                    UserAccount(
                        id = status.companyId ?: "",
                        username = secureStore.getString(SecureStoreAdapter.KEY_CLIENT_USERNAME)
                            .ifBlank { secureStore.getString(SecureStoreAdapter.KEY_TECH_USERNAME) },
                        role = "CUSTOMER",
                        companyId = status.companyId ?: "",
                        companyName = status.companyName ?: "",
                        companyLogoUrl = status.companyLogoUrl,
                        accountStatus = status.accountStatus,
                        balance = status.accountBalance,
                        amountDue = status.amountDue,
                        dueDate = status.dueDate,
                        planName = formatPlan(status),
                        warningMessage = status.warningMessage,
                        connectionStatus = status.connectionStatus ?: status.accountStatus,
                        guestSsid = status.guestSsid,
                        guestPassword = status.guestPassword
                    )
                )
            }
        }
        // Otherwise use the account endpoint, falling back to demo data.
        val result = apiService.getAccount()
        // A failed account call yields the demo account as a success.
        return result.fold(
            onSuccess = { result },
            onFailure = { Result.success(mockAccount()) }
        )
    }

    /**
     * Example: planName "Fibre", planPrice 499.0, serviceType "PPPoE" gives "Fibre — R 499.00
     * (PPPoE)"; a null or blank plan name gives null, and a null price or blank type drops its
     * part.
     */
    private fun formatPlan(status: RadiusApiService.ClientStatusDto): String? {
        val name = status.planName?.takeIf { it.isNotBlank() } ?: return null
        val price = status.planPrice
        val type = status.serviceType?.takeIf { it.isNotBlank() }
        return buildString {
            append(name)
            // Locale.US keeps the decimal separator a dot whatever the device locale is.
            if (price != null) append(" — R ").append(String.format(Locale.US, "%.2f", price))
            if (type != null) append(" (").append(type).append(")")
        }
    }

    /** True when a live client-session token is active (real backend data, no demo). */
    fun hasLiveClientToken(): Boolean = apiService.hasToken()

    /** Re-attach a persisted token to the in-memory client. */
    fun restoreSavedToken() {
        // A blank stored token is skipped, so any token already on the client stays.
        val stored = getStoredToken()
        if (stored.isNotBlank()) apiService.setAuthToken(stored)
    }

    fun getLinkedClientUsername(): String =
        secureStore.getString(SecureStoreAdapter.KEY_CLIENT_USERNAME)

    // Whether the client-device holder is allowed cellular data, stored locally.
    fun isCellAccessAllowed(): Boolean =
        secureStore.getString(SecureStoreAdapter.KEY_CELL_ACCESS) == "true"

    fun setCellAccessAllowed(allowed: Boolean) {
        // Stored as the text "true" or "false", matching the check in isCellAccessAllowed.
        secureStore.putString(SecureStoreAdapter.KEY_CELL_ACCESS, allowed.toString())
    }

    /** Live read of the server-side portal-enabled flag. Null when not readable. */
    suspend fun serverCellAccess(): Boolean? {
        // This does not restore the saved token, so it returns null until login or
        // restoreSavedToken has attached one; a failed call or a missing flag also gives null.
        if (!apiService.hasToken()) return null
        return apiService.getClientStatus().getOrNull()?.portalEnabled
    }

    suspend fun getPackages(): Result<List<ServicePackage>> {
        val result = apiService.getPackages()
        // An empty list and a failure are both replaced by the three demo packages.
        return result.fold(
            onSuccess = { if (it.isNotEmpty()) result else Result.success(mockPackages()) },
            onFailure = { Result.success(mockPackages()) }
        )
    }

    suspend fun getInvoices(): Result<List<Invoice>> {
        // A failure yields an empty list, not demo invoices.
        val result = apiService.getInvoices()
        return result.fold(
            onSuccess = { result },
            onFailure = { Result.success(emptyList()) }
        )
    }

    /**
     * This path relies on a token already attached; it does not call restoreSavedToken.
     */
    suspend fun getPaymentStatus(): Result<PaymentStatus> {
        // Real numbers via the client token when present.
        if (apiService.hasToken()) {
            // On client-status failure the code falls through to the payment-status endpoint.
            apiService.getClientStatus().onSuccess { status ->
                val blocked = status.accountStatus.equals("suspended", true) ||
                    status.accountStatus.equals("inactive", true)
                // Paid needs both amountDue <= 0 and no overdue items: amountDue 0.0 with
                // overdueCount 1 is unpaid. Blocked means a status of "suspended" or "inactive" in
                // any letter case, and the warning is passed on only when blocked.
                return Result.success(
                    PaymentStatus(
                        status.amountDue <= 0.0 && status.overdueCount == 0,
                        status.amountDue,
                        status.dueDate,
                        status.accountStatus,
                        blocked,
                        if (blocked) status.warningMessage else null,
                        null,
                        null
                    )
                )
            }
        }
        // A failure here yields the demo status, which reports paid and not blocked.
        val result = apiService.getPaymentStatus()
        return result.fold(
            onSuccess = { result },
            onFailure = { Result.success(mockPaymentStatus()) }
        )
    }

    suspend fun getTickets(): Result<List<Ticket>> {
        // A failure yields an empty list, so "no tickets" and "could not load" look the same.
        val result = apiService.getTickets()
        return result.fold(
            onSuccess = { result },
            onFailure = { Result.success(emptyList()) }
        )
    }

    /**
     * No fallback: a failed create reaches the caller as a failure.
     */
    suspend fun createTicket(subject: String, category: String, priority: String, description: String): Result<Ticket> {
        return apiService.createTicket(subject, category, priority, description)
    }

    suspend fun getRouterBrands(): Result<List<RouterBrand>> {
        val result = apiService.getRouterBrands()
        // An empty list and a failure both become the demo brands, each model listed with "REST".
        return result.fold(
            onSuccess = { if (it.isNotEmpty()) result else Result.success(mockRouterBrands()) },
            onFailure = { Result.success(mockRouterBrands()) }
        )
    }

    suspend fun getPermissions(): Result<PermissionsResponse> {
        // A failure yields the demo permissions as a success.
        val result = apiService.getPermissions()
        return result.fold(
            onSuccess = { result },
            onFailure = { Result.success(mockPermissions()) }
        )
    }

    /**
     * The demo reminders are empty, so a failure looks like having no reminders.
     */
    suspend fun getReminders(): Result<List<ReminderItem>> {
        val result = apiService.getReminders()
        return result.fold(
            onSuccess = { result },
            onFailure = { Result.success(mockReminders()) }
        )
    }

    // --- Reseller / guest wifi / router device reporting (no mocks) ---

    suspend fun listResellers() = apiService.listResellers()
    /**
     * These calls pass straight through, so their failures reach the caller unchanged.
     */
    suspend fun setReseller(resellerId: String) = apiService.setReseller(resellerId)
    suspend fun getGuestWifi() = apiService.getGuestWifi()
    /**
     * The SSID is trimmed but the password is sent exactly as typed.
     */
    suspend fun changeGuestWifi(ssid: String, password: String) =
        apiService.changeGuestWifi(ssid.trim(), password)

    /**
     * The device's ipAddress is sent as frontendIpAddress.
     */
    suspend fun reportRouterDevice(info: RouterDeviceInfo) =
        apiService.reportRouterDevice(
            serialNumber = info.serialNumber,
            macAddress = info.macAddress,
            make = info.make,
            model = info.model,
            frontendIpAddress = info.ipAddress
        )

    // --- Router config management ---

    fun saveRouterConfig(config: RouterConfig) {
        // The whole config is kept as one JSON string under a single secure key, so each save
        // replaces the previous config.
        secureStore.putString(SecureStoreAdapter.KEY_ROUTER_CONFIG, json.encodeToString(RouterConfig.serializer(), config))
    }

    fun getRouterConfig(): RouterConfig? {
        val raw = secureStore.getString(SecureStoreAdapter.KEY_ROUTER_CONFIG)
        // Nothing stored, or a blank value, means no config.
        if (raw.isBlank()) return null
        return try {
            json.decodeFromString(RouterConfig.serializer(), raw)
        } catch (e: Exception) {
            // Log an unparseable saved config instead of failing silently.
            Log.w(
                "AppRepository",
                "getRouterConfig decode failed: ${e::class.simpleName}: ${e.message} rawLen=${raw.length}"
            )
            // A config that fails to decode is treated as absent.
            null
        }
    }

    // --- Router adapter ---

    fun createRouterAdapter(brandId: String): RouterAdapter? {
        // The brand id is passed to the factory unchanged.
        return RouterAdapterFactory.create(brandId)
    }

    fun getSupportedRouterBrands(): List<RouterBrand> {
        // Built from the factory's registered ids, with the name set to the id and no model list,
        // unlike the demo brands.
        return RouterAdapterFactory.getRegisteredBrandIds().map {
            RouterBrand(id = it, name = it)
        }
    }

    suspend fun registerPushToken(token: String): Result<Boolean> =
        apiService.registerPushToken(token)

    // ---- Demo fallback data ----
    private fun mockCompanies(): List<Company> = listOf(
        Company("cmp_001", "Example ISP", "ISP", null, "#1976D2", "123 Example Street", "support@isp.example"),
        Company("cmp_002", "Reseller Co", "RESELLER", null, "#7B1FA2", "456 Reseller Avenue", "sales@reseller.example")
    )

    /**
     * Returned only when both the client-status path and the account endpoint fail.
     */
    private fun mockAccount() = UserAccount(
        id = "acct_001",
        username = "demo.customer",
        role = "CUSTOMER",
        companyId = "cmp_001",
        companyName = "Example ISP",
        accountStatus = "active",
        balance = 0.0,
        amountDue = 0.0,
        dueDate = null,
        planName = "Fibre 50Mbps",
        customerId = "cust_001",
        connectionStatus = "Online",
        guestSsid = "ISP_Guest_001",
        guestPassword = "GuestPass123"
    )

    private fun mockPackages() = listOf(
        ServicePackage(id = "pkg_001", name = "Fibre 20Mbps", price = 299.00, bandwidth = "20 Mbps", description = "Entry level fibre", companyId = "cmp_001"),
        ServicePackage(id = "pkg_002", name = "Fibre 50Mbps", price = 499.00, bandwidth = "50 Mbps", description = "Standard fibre", companyId = "cmp_001"),
        ServicePackage(id = "pkg_003", name = "Fibre 100Mbps", price = 799.00, bandwidth = "100 Mbps", description = "Premium fibre", companyId = "cmp_001")
    )

    private fun mockInvoices(): List<Invoice> = listOf(
        Invoice("inv_001", "cust_001", 499.0, "2026-12-15", "paid", null),
        Invoice("inv_002", "cust_001", 499.0, "2027-01-15", "pending", null)
    )

    /**
     * Argument order follows the PaymentStatus built in getPaymentStatus: paid, amount due, due
     * date, status, blocked, and three nulls.
     */
    private fun mockPaymentStatus() = PaymentStatus(true, 0.0, "2027-01-15", "active", false, null, null, null)

    private fun mockTickets(): List<Ticket> = listOf(
        Ticket("tk_001", "Slow connection", "open", "Technical", "Medium", System.currentTimeMillis() - 86400000),
        Ticket("tk_002", "Billing query", "resolved", "Billing", "Low", System.currentTimeMillis() - 172800000)
    )

    private fun mockRouterBrands(): List<RouterBrand> = listOf(
        RouterBrand("mikrotik", "MikroTik", listOf(
            RouterModel("hap_ac2", "hAP ac²", true, "REST"),
            RouterModel("rbg500", "RBG500", true, "REST")
        )),
        RouterBrand("tplink", "TP-Link", listOf(RouterModel("archer_c7", "Archer C7", true, "REST"))),
        RouterBrand("tenda", "Tenda", listOf(RouterModel("ac10", "AC10", true, "REST"))),
        RouterBrand("mercusys", "Mercusys", listOf(RouterModel("ac1200", "AC1200", true, "REST")))
    )

    /**
     * Demo permissions passed by position to PermissionsResponse.
     */
    private fun mockPermissions() = PermissionsResponse(false, true, true, false)
    private fun mockReminders(): List<ReminderItem> = emptyList()
}
