/*
 * Runs each job through the view model that AppModule builds, against the backend from BackendRule
 * and a RouterStub serving two router brands on local ports. viewModel() saves a server config
 * that points at that backend. linkedViewModel() also links a client account and waits until
 * clientLinkStatus starts with Linked; the device-report, guest Wi-Fi, ticket and push checks
 * depend on that link. Asynchronous results are read through waitFor, which idles the main looper
 * and polls state. The backend keeps device reports, push tokens and client records, and the
 * assertions read them.
 */
package com.lanbetor.radiomanager

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.lanbetor.radiomanager.audit.AuditRepository
import com.lanbetor.radiomanager.data.db.AppDatabase
import com.lanbetor.radiomanager.data.model.ServerConfig
import com.lanbetor.radiomanager.data.model.UiState
import com.lanbetor.radiomanager.push.PushMessagingService
import com.lanbetor.radiomanager.push.PushRegistrar
import com.lanbetor.radiomanager.router.RouterConfig
import com.lanbetor.radiomanager.stubs.RouterStub
import com.lanbetor.radiomanager.ui.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each job through the view model and repository that AppModule wires, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    @get:Rule val stubs = BackendRule()
    private val routers = RouterStub().start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After fun stopRouters() = routers.stop()

    private fun viewModel(): MainViewModel =
        appViewModel().also {
            // Each call builds a new view model. The config is saved through the repository, and
            // companySelectionSavesTheId reads saved state back through a second view model.
            it.repository.saveServerConfig(ServerConfig("127.0.0.1", stubs.backend.port, false, "tech", "tech123"))
        }

    private fun linkedViewModel(user: String = "customer", password: String = "customer123") = viewModel().also { vm ->
        vm.linkClientAccount(user, password)
        // Callers always start with the link done. A link that never succeeds shows up as a
        // waitFor timeout.
        waitFor("link") { vm.clientLinkStatus.value.startsWith("Linked") }
    }

    @Test
    fun companySelectionSavesTheId() {
        val vm = viewModel()
        vm.login("tech", "tech123")
        waitFor("login") { vm.userRole.value == "TECHNICIAN" }
        vm.loadCompanies()
        waitFor("companies") { vm.companies.value is UiState.Success }
        // The second company in the loaded list is selected. Its id is then read back through a
        // fresh view model, so the selection must outlive the first instance.
        vm.selectCompany((vm.companies.value as UiState.Success).data[1])
        assertEquals("cmp_102", viewModel().getSelectedCompanyId())
    }

    @Test
    fun technicianGateMatchesSavedCredentialsOnly() {
        val vm = viewModel()
        // The username is saved with spaces around it, yet "tech" matches. A trailing space on the
        // password makes the match fail.
        vm.saveTechCredentials(" tech ", "pass")
        assertTrue(vm.hasSavedTechCredentials())
        assertTrue(vm.techCredentialsMatch("tech", "pass"))
        assertTrue(!vm.techCredentialsMatch("tech", "pass "))
    }

    @Test
    fun resellerAssignmentReachesTheClientStatus() = runBlocking {
        val repo = linkedViewModel().repository
        // A known company id succeeds and shows up as the account's companyName. An unknown id
        // comes back as a failed Result instead of throwing.
        assertTrue(repo.setReseller("cmp_102").isSuccess)
        assertEquals("Valley Wireless", repo.getAccount().getOrThrow().companyName)
        assertTrue(repo.setReseller("nope").isFailure)
    }

    @Test
    fun routerTestConnectsForMikroTikAndReyeeAndReportsTheDevice() {
        val vm = viewModel()
        // The second brand is later tested with its name in lower case, so the view model's brand
        // lookup must ignore case. An empty admin username is accepted for that brand.
        vm.testRouterConnection("MikroTik", "127.0.0.1", routers.mikrotikPort, "admin", "routerpass", false)
        waitFor("MikroTik test") { !vm.isTestingRouter.value && vm.routerConnectionStatus.value == "Connected" }
        vm.testRouterConnection("Reyee", "127.0.0.1", routers.reyeePort, "", "routerpass", false)
        waitFor("Reyee test") { !vm.isTestingRouter.value && vm.routerConnectionStatus.value == "Connected" }
        // Device reports need a token: none is sent before a client is linked.
        assertEquals(0, stubs.backend.deviceReports.size)
        val linked = linkedViewModel()
        linked.testRouterConnection("reyee", "127.0.0.1", routers.reyeePort, "", "routerpass", false)
        // Waits for both the report and the end of the router test, so the serial is read only
        // after testing has finished.
        waitFor("device report") { stubs.backend.deviceReports.isNotEmpty() && !linked.isTestingRouter.value }
        // The stored field prints with surrounding double quotes, which trim removes before the
        // comparison.
        assertEquals("G1QH12345678", stubs.backend.deviceReports[0]["serialNumber"].toString().trim('"'))
    }

    @Test
    fun routerTestShowsWrongPasswordAndMissingAdapter() {
        val vm = viewModel()
        vm.testRouterConnection("MikroTik", "127.0.0.1", routers.mikrotikPort, "admin", "wrong", false)
        // A wrong router password gives this exact Disconnected text. A brand with no adapter is
        // reported with the brand name as given.
        waitFor("failed test") { vm.routerConnectionStatus.value == "Disconnected (login failed or REST not enabled)" }
        vm.testRouterConnection("Acme", "127.0.0.1", routers.mikrotikPort, "admin", "routerpass", false)
        waitFor("no adapter") { vm.routerConnectionStatus.value == "No router adapter for brand: Acme" }
    }

    @Test
    fun guestWifiChangeSavesOnServerThenAppliesOnRouter() {
        val vm = linkedViewModel()
        vm.saveRouterConfig(RouterConfig(brandId = "MikroTik", host = "127.0.0.1", port = routers.mikrotikPort,
            adminUsername = "admin", adminPassword = "routerpass"))
        // The SSID is passed with spaces around it. Router and server are both expected to hold
        // the trimmed name.
        vm.changeGuestWifi(" Cafe_Guest ", "newguest99")
        // While the router step runs, the message first reads "Saved on server. Applying". The
        // wait skips that interim text. The == false comparison also keeps waiting while the
        // message is null.
        waitFor("guest change") { !vm.isChangingGuestWifi.value && vm.guestWifiMessage.value?.startsWith("Saved on server. Applying") == false }
        // The message itself is the assertion text, so a failure reports what was actually shown.
        assertTrue(vm.guestWifiMessage.value!!, vm.guestWifiMessage.value!!.startsWith("Applied to router and saved on server (Cafe_Guest)"))
        assertEquals("Cafe_Guest", routers.mikrotikGuestSsid)
        assertEquals("newguest99", routers.mikrotikGuestKey)
        assertEquals("Cafe_Guest", stubs.backend.clients.getValue("c1").guestSsid)
    }

    @Test
    fun guestWifiChangeStaysPendingWithoutRouterOrWhenRouterFails() {
        val vm = linkedViewModel()
        // No router config is saved yet, so the change is saved on the server and marked pending.
        // A router with a wrong password then leaves it pending with the login error. The third
        // call, with a five-character key, ends with the server's refusal message.
        vm.changeGuestWifi("Cafe_Guest", "newguest99")
        waitFor("no router") { vm.guestWifiMessage.value?.contains("pending_router_apply (no router configured") == true }
        vm.saveRouterConfig(RouterConfig(brandId = "Reyee", host = "127.0.0.1", port = routers.reyeePort, adminPassword = "wrong"))
        vm.changeGuestWifi("Cafe_Guest2", "newguest99")
        waitFor("router failure") { vm.guestWifiMessage.value?.contains("Router apply failed: Router login failed") == true }
        vm.changeGuestWifi("Cafe_Guest3", "short")
        waitFor("server refusal") { vm.guestWifiMessage.value?.startsWith("Could not save guest Wi-Fi: SSID required") == true }
    }

    @Test
    fun suspendedClientSeesSuspensionAndTicketsAreCreated() {
        val vm = linkedViewModel("suspended", "suspended123")
        vm.loadPaymentStatus()
        waitFor("payment") { vm.paymentStatus.value is UiState.Success }
        // suspensionVisible is checked only after paymentStatus is Success. The 0.0 delta then
        // requires the amount due to be exactly 299.0.
        assertTrue(vm.suspensionVisible.value)
        assertEquals(299.0, (vm.paymentStatus.value as UiState.Success).data.amountDue, 0.0)
        vm.loadReminders()
        waitFor("reminders") { vm.reminders.value.isNotEmpty() }
        vm.createTicket("No internet", "Since this morning")
        // The wait looks for the new subject in the ticket list. Only after that is the
        // confirmation text checked.
        waitFor("ticket list") { (vm.tickets.value as? UiState.Success)?.data?.any { it.subject == "No internet" } == true }
        assertEquals("Ticket created. Our team will reply here.", vm.ticketMessage.value)
    }

    @Test
    fun pushTokenIsRegisteredAndMessagesArePostedOnTheirChannel() {
        linkedViewModel()
        // Robolectric creates the messaging service directly. With a client linked, the new token
        // must reach the backend. A Suspended message must post exactly one notification, because
        // single() throws otherwise, and it must use the suspended channel.
        val service = Robolectric.setupService(PushMessagingService::class.java)
        service.onNewToken("device-token-1")
        waitFor("push token") { stubs.backend.pushTokens.contains("device-token-1") }
        service.onMessageReceived(RemoteMessage.Builder("x@fcm").addData("type", "Suspended").addData("message", "Pay now").build())
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(PushRegistrar.SUSPENDED_CHANNEL_ID, posted.channelId)
    }

    @Test
    fun auditLogRecordsAndSyncs() = runBlocking {
        // The audit log is built on the app's database singleton, without the view model. What
        // record returns for the first entry is passed to markSynced. So only the second entry
        // stays unsynced, while getAll still returns both.
        val audit = AuditRepository(AppDatabase.getInstance(context).auditDao())
        val first = audit.record("tech", "TECHNICIAN", "router.save", target = "127.0.0.1")
        audit.record("tech", "TECHNICIAN", "guest.change")
        audit.markSynced(first)
        assertEquals(listOf("guest.change"), audit.getUnsynced().map { it.action })
        assertEquals(2, audit.getAll().size)
    }
}
