/*
 * Holds the app's screen state in private MutableStateFlows and exposes each one read-only as a
 * StateFlow. UI actions become coroutines on viewModelScope that call AppRepository and write the
 * outcome back. Most loaders follow one pattern: set Loading, await a Result, then set Success
 * with the value or Error with the exception, using a fallback exception when none is given.
 * Technician actions (server config, server and router tests, login) share _uiState,
 * _connectionStatus and _error. Client actions (link, dashboard, tickets, reminders, guest Wi-Fi)
 * each own their flows, and linkClientAccount and changeGuestWifi chain into the loaders after
 * they finish.
 */
package com.lanbetor.radiomanager.ui

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanbetor.radiomanager.data.model.Company
import com.lanbetor.radiomanager.data.model.Invoice
import com.lanbetor.radiomanager.data.model.PaymentStatus
import com.lanbetor.radiomanager.data.model.ReminderItem
import com.lanbetor.radiomanager.data.model.ServerConfig
import com.lanbetor.radiomanager.data.model.Ticket
import com.lanbetor.radiomanager.data.model.UiState
import com.lanbetor.radiomanager.data.model.UserAccount
import com.lanbetor.radiomanager.data.repository.AppRepository
import com.lanbetor.radiomanager.push.PushTokenSync
import com.lanbetor.radiomanager.router.GuestWifiChangeRequest
import com.lanbetor.radiomanager.router.RouterConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Shared ViewModel holding server, router, login and client dashboard state. */
class MainViewModel(val repository: AppRepository) : ViewModel() {

    // --- Connection state ---
    private val _uiState = MutableStateFlow<UiState<Unit>>(UiState.Success(Unit))
    /**
     * Shared by saveServerConfig and login, so whichever finishes last decides what is shown; it
     * starts as Success(Unit) so nothing shows as busy before the first action.
     */
    val uiState: StateFlow<UiState<Unit>> = _uiState.asStateFlow()

    /**
     * Written by testServerConnection and refreshServerStatus; it moves from "Testing…" to either
     * "Connected" or "Disconnected".
     */
    private val _connectionStatus = MutableStateFlow("Disconnected")
    val connectionStatus: StateFlow<String> = _connectionStatus.asStateFlow()

    private val _routerConnectionStatus = MutableStateFlow("Not tested")
    val routerConnectionStatus: StateFlow<String> = _routerConnectionStatus.asStateFlow()
    /**
     * Stays true for the whole router test, including the device-info report that follows a
     * success, and is reset only at the end of that coroutine.
     */
    private val _isTestingRouter = MutableStateFlow(false)
    val isTestingRouter: StateFlow<Boolean> = _isTestingRouter.asStateFlow()

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    /**
     * An empty string means no role; login sets it from the response and logout resets it.
     */
    private val _userRole = MutableStateFlow("")
    val userRole: StateFlow<String> = _userRole.asStateFlow()

    /**
     * Stays Loading until loadCompanies finishes.
     */
    private val _companies = MutableStateFlow<UiState<List<Company>>>(UiState.Loading)
    val companies: StateFlow<UiState<List<Company>>> = _companies.asStateFlow()

    private val _selectedCompany = MutableStateFlow<Company?>(null)
    val selectedCompany: StateFlow<Company?> = _selectedCompany.asStateFlow()

    // --- Client dashboard state ---
    private val _account = MutableStateFlow<UiState<UserAccount>>(UiState.Loading)
    val account: StateFlow<UiState<UserAccount>> = _account.asStateFlow()

    private val _paymentStatus = MutableStateFlow<UiState<PaymentStatus>>(UiState.Loading)
    val paymentStatus: StateFlow<UiState<PaymentStatus>> = _paymentStatus.asStateFlow()

    /**
     * Changed only by a successful payment-status load, so a failed load keeps the previous value.
     */
    private val _suspensionVisible = MutableStateFlow(false)
    val suspensionVisible: StateFlow<Boolean> = _suspensionVisible.asStateFlow()

    private val _invoices = MutableStateFlow<UiState<List<Invoice>>>(UiState.Loading)
    val invoices: StateFlow<UiState<List<Invoice>>> = _invoices.asStateFlow()

    private val _tickets = MutableStateFlow<UiState<List<Ticket>>>(UiState.Loading)
    val tickets: StateFlow<UiState<List<Ticket>>> = _tickets.asStateFlow()

    /**
     * A plain list rather than a UiState: a failed load also ends as an empty list, so observers
     * cannot tell it from having no reminders.
     */
    private val _reminders = MutableStateFlow<List<ReminderItem>>(emptyList())
    val reminders: StateFlow<List<ReminderItem>> = _reminders.asStateFlow()

    private val _isMockData = MutableStateFlow(true)
    val isMockData: StateFlow<Boolean> = _isMockData.asStateFlow()

    /**
     * null means no message; createTicket sets it and clearTicketMessage resets it.
     */
    private val _ticketMessage = MutableStateFlow<String?>(null)
    val ticketMessage: StateFlow<String?> = _ticketMessage.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    // --- Client link state ---
    private val _clientLinkStatus = MutableStateFlow("Not linked")
    val clientLinkStatus: StateFlow<String> = _clientLinkStatus.asStateFlow()
    private val _isLinkingClient = MutableStateFlow(false)
    val isLinkingClient: StateFlow<Boolean> = _isLinkingClient.asStateFlow()
    /**
     * Starts false until restoreClientToken reads the stored value, and the server's answer may
     * then replace that.
     */
    private val _cellAccessAllowed = MutableStateFlow(false)
    val cellAccessAllowed: StateFlow<Boolean> = _cellAccessAllowed.asStateFlow()

    // ---------- server / tech ----------

    fun saveServerConfig(config: ServerConfig) {
        // Unlike login, this path relies on a thrown exception. The exception becomes the
        // UiState.Error and its message also goes to _error.
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            try {
                repository.saveServerConfig(config)
                _uiState.value = UiState.Success(Unit)
            } catch (e: Exception) {
                _uiState.value = UiState.Error(e)
                _error.value = e.message
            }
        }
    }

    /** Saves the technician login together with the server address it belongs to. */
    fun saveTechnicianAccess(host: String, port: Int, useHttps: Boolean, username: String, password: String) =
        saveServerConfig(ServerConfig(host, port, useHttps, username, password))

    /** Keeps the router profile in the secure store, where the guest Wi-Fi change reads it. */
    fun saveRouterConfig(config: RouterConfig) = repository.saveRouterConfig(config)

    /** Tests a candidate host/port/scheme by pointing the API service at it. */
    fun testServerConnection(host: String, port: Int, useHttps: Boolean) {
        viewModelScope.launch {
            _connectionStatus.value = "Testing…"
            // The base URL is switched before the test and is not restored afterwards, so later
            // API calls go to this candidate even if the test fails.
            repository.apiService.updateBaseUrl(ServerConfig(host, port, useHttps).baseUrl())
            val result = repository.testConnection()
            // getOrDefault(false) turns both a failure and a false result into "Disconnected".
            _connectionStatus.value = if (result.getOrDefault(false)) "Connected" else "Disconnected"
        }
    }

    fun testRouterConnection(brandId: String, host: String, port: Int, username: String, password: String, useHttps: Boolean) {
        viewModelScope.launch {
            _isTestingRouter.value = true
            _routerConnectionStatus.value = "Testing..."
            val adapter = repository.createRouterAdapter(brandId)
            // A null adapter (no adapter for this brand) becomes a failure whose message names the
            // brand, so the status line shows that text.
            val result = adapter?.testConnection(host, port, username, password, useHttps)
                ?: Result.failure(IllegalStateException("No router adapter for brand: $brandId"))
            val ok = result.getOrDefault(false)
            // A failed result shows its error; a false result means login failed or REST is not enabled.
            _routerConnectionStatus.value = when {
                ok -> "Connected"
                // For example, a failure with the message "timeout" shows "timeout", while a
                // failure with a null message shows "Disconnected".
                result.isFailure -> result.exceptionOrNull()?.message ?: "Disconnected"
                else -> "Disconnected (login failed or REST not enabled)"
            }
            // On success, report the router's device info to the server.
            if (ok && adapter != null) {
                // runCatching keeps an exception from the device-info fetch or the report from
                // skipping the reset of _isTestingRouter below.
                runCatching {
                    adapter.getDeviceInfo(host, port, username, password, useHttps).getOrNull()
                        ?.let { repository.reportRouterDevice(it) }
                }
            }
            _isTestingRouter.value = false
        }
    }

    fun login(username: String, password: String) {
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            val result = repository.login(username, password)
            // isLoggedIn and userRole are set before uiState turns to Success, so observers that
            // react to Success already see the role.
            _uiState.value = if (result.isSuccess) {
                val response = result.getOrThrow()
                _isLoggedIn.value = true
                _userRole.value = response.role
                UiState.Success(Unit)
            } else {
                _error.value = result.exceptionOrNull()?.message ?: "Login failed"
                UiState.Error(result.exceptionOrNull() ?: Exception("Login failed"))
            }
        }
    }

    /** Remember-me: true when the entered credentials equal the saved technician login. */
    fun techCredentialsMatch(username: String, password: String): Boolean =
        repository.credentialsMatchSavedTech(username, password)
    fun hasSavedTechCredentials(): Boolean = repository.hasSavedTechCredentials()
    fun saveTechCredentials(username: String, password: String) =
        repository.saveTechCredentials(username, password)

    fun logout() {
        // Runs at once with no coroutine, and touches neither uiState nor the client link status.
        repository.logout()
        _isLoggedIn.value = false
        _userRole.value = ""
    }

    /**
     * Re-tests the saved server config and updates the connection status;
     * skipped when no host is saved.
     */
    fun refreshServerStatus() {
        viewModelScope.launch {
            val cfg = repository.getServerConfig()
            // With no saved host, connectionStatus keeps its current value.
            if (cfg.host.isBlank()) return@launch
            repository.apiService.updateBaseUrl(cfg.baseUrl())
            val result = repository.testConnection()
            _connectionStatus.value = if (result.getOrDefault(false)) "Connected" else "Disconnected"
        }
    }

    fun loadCompanies() {
        viewModelScope.launch {
            _companies.value = UiState.Loading
            val result = repository.getCompanies()
            // getOrThrow cannot throw here because isSuccess was checked first; the same holds for
            // the other loaders.
            _companies.value = if (result.isSuccess) UiState.Success(result.getOrThrow())
            else UiState.Error(result.exceptionOrNull() ?: Exception("Failed to load companies"))
        }
    }

    fun selectCompany(company: Company) {
        _selectedCompany.value = company
        // Only the id is persisted; _selectedCompany lives in memory and starts as null in each
        // new instance.
        repository.settings.saveSelectedCompanyId(company.id)
    }

    fun getSelectedCompanyId(): String = repository.settings.getSelectedCompanyId()

    /** Restores the saved client link, shows 'Linked (saved)' when a live token is saved,
     *  refreshes the server status, then asks the server whether cell access is allowed. */
    fun restoreClientToken() {
        repository.restoreSavedToken()
        // The locally stored permission is shown right away; the server's answer below may
        // override it.
        _cellAccessAllowed.value = repository.isCellAccessAllowed()
        // Initial state from the saved link.
        _clientLinkStatus.value = if (repository.hasLiveClientToken()) {
            val username = repository.getLinkedClientUsername()
            // For example, a saved username "u42" gives "Linked (saved) — u42", and a blank one
            // gives "Linked (saved)".
            if (username.isNotBlank()) "Linked (saved) — $username" else "Linked (saved)"
        } else "Not linked"
        // refreshServerStatus launches its own coroutine, so the server status check and the
        // cell-access query below run concurrently.
        refreshServerStatus()

        viewModelScope.launch {
            // Apply the server's cell-access permission when it answers.
            repository.serverCellAccess()?.let {
                _cellAccessAllowed.value = it
                repository.setCellAccessAllowed(it)
            }
        }
    }

    /** Stores the cell-access permission and updates the UI state. */
    fun setCellAccessAllowed(allowed: Boolean) {
        repository.setCellAccessAllowed(allowed)
        _cellAccessAllowed.value = allowed
    }

    fun linkedClientUsername(): String = repository.getLinkedClientUsername()

    /** Registers the device's push token with the backend. */
    fun syncPushToken(context: Context) {
        // Runs in viewModelScope, so the sync is cancelled if the ViewModel is cleared first.
        viewModelScope.launch { PushTokenSync.sync(context, repository) }
    }

    fun linkClientAccount(username: String, password: String) {
        viewModelScope.launch {
            _isLinkingClient.value = true
            _clientLinkStatus.value = "Linking…"
            // Link by logging in with the client's credentials.
            val result = repository.login(username, password)
            _isLinkingClient.value = false
            // Three outcomes: success with a non-mock, non-blank token links and loads live data;
            // success with a mock response or blank token reports the server as unreachable;
            // failure shows the error message.
            if (result.isSuccess && !result.getOrThrow().isMock && result.getOrThrow().token.isNotBlank()) {
                _clientLinkStatus.value = "Linked — live client data active"
                // Each loader launches its own coroutine, so these four run in parallel; invoices
                // are not reloaded here.
                loadAccount(); loadPaymentStatus(); loadTickets(); loadReminders()
            } else if (result.isSuccess) {
                _clientLinkStatus.value = "Server unreachable — mock only. Check server settings."
            } else {
                _clientLinkStatus.value = "Link failed: ${result.exceptionOrNull()?.message ?: "unknown"}"
            }
        }
    }

    // ---------- client dashboard ----------

    fun loadAccount() {
        viewModelScope.launch {
            _account.value = UiState.Loading
            val result = repository.getAccount()
            _account.value = if (result.isSuccess) UiState.Success(result.getOrThrow())
            else UiState.Error(result.exceptionOrNull() ?: Exception("Failed to load account"))
        }
    }

    fun loadPaymentStatus() {
        viewModelScope.launch {
            _paymentStatus.value = UiState.Loading
            val result = repository.getPaymentStatus()
            if (result.isSuccess) {
                val status = result.getOrThrow()
                // Only show shut-off notice when truly suspended
                _suspensionVisible.value = status.suspended
                _paymentStatus.value = UiState.Success(status)
            } else {
                // On failure _suspensionVisible is left as it was.
                _paymentStatus.value = UiState.Error(result.exceptionOrNull() ?: Exception("Failed to load payment status"))
            }
        }
    }

    fun loadInvoices() {
        viewModelScope.launch {
            _invoices.value = UiState.Loading
            val result = repository.getInvoices()
            _invoices.value = if (result.isSuccess) UiState.Success(result.getOrThrow())
            else UiState.Error(result.exceptionOrNull() ?: Exception("Failed to load invoices"))
        }
    }

    fun loadTickets() {
        viewModelScope.launch {
            _tickets.value = UiState.Loading
            val result = repository.getTickets()
            _tickets.value = if (result.isSuccess) UiState.Success(result.getOrThrow())
            else UiState.Error(result.exceptionOrNull() ?: Exception("Failed to load tickets"))
        }
    }

    fun createTicket(subject: String, description: String) {
        viewModelScope.launch {
            _ticketMessage.value = "Sending…"
            // Category and priority are always "General" and "Medium"; only the subject and
            // description come from the user.
            val result = repository.createTicket(subject = subject, category = "General", priority = "Medium", description = description)
            _ticketMessage.value = if (result.isSuccess) "Ticket created. Our team will reply here."
            else "Could not send ticket right now. Please try again."
            // The list is reloaded only after a successful create, so the new ticket appears.
            if (result.isSuccess) loadTickets()
        }
    }

    fun loadReminders() {
        viewModelScope.launch {
            // Use the persisted token so the reminders belong to the linked client.
            repository.restoreSavedToken()
            val result = repository.getReminders()
            _reminders.value = if (result.isSuccess) result.getOrThrow() else emptyList()
            // The failure is only logged; the UI sees just the empty list.
            if (result.isFailure) Log.w("MainViewModel", "loadReminders failed: ${result.exceptionOrNull()?.message}")
        }
    }

    /**
     * Lets the UI dismiss the message once it has been shown.
     */
    fun clearTicketMessage() { _ticketMessage.value = null }

    // Guest Wi-Fi change state
    private val _guestWifiMessage = MutableStateFlow<String?>(null)
    /**
     * null means no message. The text changes at each stage of changeGuestWifi and stays until
     * clearGuestWifiMessage.
     */
    val guestWifiMessage: StateFlow<String?> = _guestWifiMessage.asStateFlow()
    private val _isChangingGuestWifi = MutableStateFlow(false)
    val isChangingGuestWifi: StateFlow<Boolean> = _isChangingGuestWifi.asStateFlow()

    /**
     * Saves the guest Wi-Fi settings to the ISP server first, then applies them to the
     * configured router on the LAN. If no router is configured, no adapter exists or the
     * router apply fails, the message reports the change as pending_router_apply.
     */
    fun changeGuestWifi(ssid: String, password: String) {
        viewModelScope.launch {
            _isChangingGuestWifi.value = true
            _guestWifiMessage.value = "Saving to ISP server..."

            // 1) save to ISP server
            val saveResult = repository.changeGuestWifi(ssid, password)
            // If the server save fails, the router is never contacted; the busy flag is cleared
            // before this and before every other early return.
            if (saveResult.isFailure) {
                _isChangingGuestWifi.value = false
                _guestWifiMessage.value = "Could not save guest Wi-Fi: ${saveResult.exceptionOrNull()?.message ?: "unknown"}"
                return@launch
            }
            val saved = saveResult.getOrThrow()

            // 2) apply to the configured router on the LAN
            val routerConfig = repository.getRouterConfig()
            // A missing router config and a config with a blank host are handled the same way,
            // leaving the change pending on the router.
            if (routerConfig == null || routerConfig.host.isBlank()) {
                _isChangingGuestWifi.value = false
                _guestWifiMessage.value = "Saved on server (${saved.guestSsid}). Apply status: pending_router_apply (no router configured on this device)."
                // The account is reloaded after every outcome that follows a successful server
                // save.
                loadAccount()
                return@launch
            }
            _guestWifiMessage.value = "Saved on server. Applying to router on LAN..."
            // A blank saved brand id falls back to a fixed default brand id.
            val adapter = repository.createRouterAdapter(routerConfig.brandId.ifBlank {"reyee"})
            if (adapter == null) {
                _isChangingGuestWifi.value = false
                _guestWifiMessage.value = "Saved on server (${saved.guestSsid}). Apply status: pending_router_apply (no router adapter)."
                loadAccount()
                return@launch
            }
            // The router gets the trimmed SSID while the server received it untrimmed, and the
            // password is passed unchanged to both; messages show the server's saved.guestSsid.
            val apply = adapter.changeGuestWifi(
                host = routerConfig.host, port = routerConfig.port, username = routerConfig.adminUsername,
                password = routerConfig.adminPassword, useHttps = routerConfig.useHttps,
                request = GuestWifiChangeRequest(guestSsid = ssid.trim(), guestPassword = password)
            )
            _isChangingGuestWifi.value = false
            _guestWifiMessage.value = if (apply.isSuccess) {
                // report the router's device info after the change
                runCatching {
                    adapter.getDeviceInfo(routerConfig.host, routerConfig.port, routerConfig.adminUsername, routerConfig.adminPassword, routerConfig.useHttps).getOrNull()
                        ?.let { repository.reportRouterDevice(it) }
                }
                "Applied to router and saved on server (${saved.guestSsid}). Guest Wi-Fi updated (applied on LAN)."
            } else {
                "Saved on server (${saved.guestSsid}). Router apply failed: ${apply.exceptionOrNull()?.message ?: "router unreachable"}. Status: pending_router_apply."
            }
            loadAccount()
        }
    }

    /**
     * Lets the UI dismiss the guest Wi-Fi result once it has been shown.
     */
    fun clearGuestWifiMessage() { _guestWifiMessage.value = null }
}
