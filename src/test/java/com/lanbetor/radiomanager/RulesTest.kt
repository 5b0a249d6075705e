/*
 * Checks the rules the jobs rest on, mostly directly on the repository of the app's view model.
 * The rules are the demo fallback when the server cannot be reached, the formatting of client
 * status, brand lookup in RouterAdapterFactory, and request logs without the query string.
 * BackendRule starts the backend for every test. The first test stops it itself to make the server
 * unreachable.
 */
package com.lanbetor.radiomanager

import android.util.Log
import com.lanbetor.radiomanager.data.model.ServerConfig
import com.lanbetor.radiomanager.data.security.LogRedactingInterceptor
import com.lanbetor.radiomanager.router.GenericAdapter
import com.lanbetor.radiomanager.router.RouterAdapterFactory
import com.lanbetor.radiomanager.router.ReyeeAdapter
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The rules and error paths the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule val stubs = BackendRule()

    private fun repository() = appViewModel().repository

    @Test
    fun unreachableServerFallsBackToDemoDataButNotForWrites() = runBlocking {
        val repo = repository()
        // The backend stops before the config is saved, so the port answers nothing. Reads then
        // return fixed demo data, while ticket creation and login come back as failures.
        stubs.backend.stop()
        repo.saveServerConfig(ServerConfig("127.0.0.1", stubs.backend.port))
        assertEquals(listOf("cmp_001", "cmp_002"), repo.getCompanies().getOrThrow().map { it.id })
        assertEquals("demo.customer", repo.getAccount().getOrThrow().username)
        assertTrue(repo.getPaymentStatus().getOrThrow().isPaid)
        assertEquals(emptyList<Any>(), repo.getInvoices().getOrThrow())
        assertTrue(repo.createTicket("s", "c", "p", "d").isFailure)
        assertTrue(repo.login("customer", "customer123").isFailure)
    }

    @Test
    fun clientStatusPlanIsFormattedAndMissingPartsDropped() = runBlocking {
        val repo = repository()
        repo.saveServerConfig(ServerConfig("127.0.0.1", stubs.backend.port))
        // getOrThrow makes a failed login fail the test right here, not in the asserts that
        // follow. The plan reads name, price with two decimals, then connection type in brackets.
        repo.login("suspended", "suspended123").getOrThrow()
        assertEquals("Fibre 20 — R 299.00 (DHCP)", repo.getAccount().getOrThrow().planName)
        val status = repo.getPaymentStatus().getOrThrow()
        assertTrue(status.suspended && !status.isPaid)
        assertEquals("Service suspended for non-payment", status.suspensionMessage)
    }

    @Test
    fun adapterLookupIgnoresCaseAndCoversThePickerBrands() {
        // The repository is unused here; only building the app's view model matters before the
        // factory is called.
        repository()
        assertTrue(RouterAdapterFactory.create("REYEE") is ReyeeAdapter)
        for (brand in listOf("MikroTik", "TP-Link", "Tenda", "Mercusys", "Reyee", "Generic")) {
            assertTrue(brand, RouterAdapterFactory.create(brand) != null)
        }
        // Some picker brands map to GenericAdapter. An unknown name gives null instead of
        // throwing.
        assertTrue(RouterAdapterFactory.create("TP-Link") is GenericAdapter)
        assertNull(RouterAdapterFactory.create("acme"))
    }

    @Test
    fun requestLogsLeaveOutTheQuery() {
        // Robolectric keeps debug logs for a tag only once that tag is made loggable. The
        // interceptor must then log the method and the URL without its query.
        ShadowLog.setLoggable("RadiusApi", Log.DEBUG)
        val client = OkHttpClient.Builder().addInterceptor(LogRedactingInterceptor()).build()
        client.newCall(Request.Builder().url("http://127.0.0.1:${stubs.backend.port}/api/v1/health?token=secret").build()).execute().close()
        // single() requires exactly one log line for the one request.
        val logged = ShadowLog.getLogsForTag("RadiusApi").single().msg
        assertEquals("GET http://127.0.0.1:${stubs.backend.port}/api/v1/health", logged)
    }
}
