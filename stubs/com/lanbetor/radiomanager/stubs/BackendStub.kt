/*
 * STAND-IN for the provider's backend, which can't be had here: a small in-memory HTTP server on
 * 127.0.0.1 serving the /api/v1 paths that RadiusApiService calls. It keeps real state: users with
 * roles whose logins issue bearer tokens (checked on every call but health and login), per-client
 * account and payment state (one client suspended), invoices, tickets that POST really adds,
 * reminders, resellers that the client can be assigned to, guest Wi-Fi that a change really sets,
 * and the router device reports and push tokens it receives.
 * Run alone with: mvn -q -o test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.lanbetor.radiomanager.stubs.StubsMainKt
 */
package com.lanbetor.radiomanager.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.Json

class BackendStub(port: Int = 0) {

    data class User(val password: String, val role: String, val clientId: String?)
    data class Company(val id: String, val name: String, val username: String)
    data class Invoice(val id: String, val amount: Double, val dueDate: String, var status: String)
    data class Ticket(val id: String, val subject: String, val category: String, val priority: String,
                      val description: String, val status: String, val createdAt: Long)
    class Client(
        val id: String, var companyId: String, var accountStatus: String, val planName: String,
        val planPrice: Double, val serviceType: String, var guestSsid: String, var guestPassword: String,
        var portalEnabled: Boolean, val invoices: MutableList<Invoice>,
    ) {
        val tickets = CopyOnWriteArrayList<Ticket>()
        val amountDue get() = invoices.filter { it.status != "paid" }.sumOf { it.amount }
        val overdueCount get() = invoices.count { it.status == "overdue" }
    }

    val users = ConcurrentHashMap(mapOf(
        "customer" to User("customer123", "CUSTOMER", "c1"),
        "suspended" to User("suspended123", "CUSTOMER", "c2"),
        "tech" to User("tech123", "TECHNICIAN", null),
    ))
    val companies = listOf(
        Company("cmp_101", "Lanbetor Fibre", "lanbetor"),
        Company("cmp_102", "Valley Wireless", "valley"),
    )
    val clients = ConcurrentHashMap(mapOf(
        "c1" to Client("c1", "cmp_101", "active", "Fibre 50", 499.0, "PPPoE", "Home_Guest", "guestpass1", true,
            CopyOnWriteArrayList(listOf(Invoice("inv_1", 499.0, "2026-11-15", "paid"), Invoice("inv_2", 499.0, "2027-01-15", "pending")))),
        "c2" to Client("c2", "cmp_101", "suspended", "Fibre 20", 299.0, "DHCP", "Flat_Guest", "guestpass2", true,
            CopyOnWriteArrayList(listOf(Invoice("inv_3", 299.0, "2026-11-15", "overdue")))),
    ))
    val tokens = ConcurrentHashMap<String, String>()
    val deviceReports = CopyOnWriteArrayList<JsonObject>()
    val pushTokens = CopyOnWriteArrayList<String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init { server.createContext("/") { exchange -> exchange.use { handle(it) } } }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    private class HttpError(val code: Int, message: String) : Exception(message)

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            200 to route(ex.requestMethod, ex.requestURI.path, ex)
        } catch (e: HttpError) {
            e.code to buildJsonObject { put("success", false); put("message", e.message) }
        }
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun route(method: String, path: String, ex: HttpExchange): JsonElement {
        if (method == "GET" && path == "/api/v1/health") return buildJsonObject { put("status", "ok") }
        if (method == "POST" && path == "/api/v1/auth/login") return login(body(ex))
        val username = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
            ?: throw HttpError(401, "Missing or invalid token")
        val user = users.getValue(username)
        return when ("$method $path") {
            "GET /api/v1/companies", "GET /api/v1/resellers" -> buildJsonArray {
                companies.forEach { c -> add(buildJsonObject { put("id", c.id); put("name", c.name); put("username", c.username); put("type", "ISP") }) }
            }
            "GET /api/v1/router-brands" -> buildJsonArray {
                listOf("mikrotik" to "MikroTik", "reyee" to "Reyee").forEach { (id, name) -> add(buildJsonObject { put("id", id); put("name", name) }) }
            }
            "GET /api/v1/permissions" -> buildJsonObject {
                val tech = user.role != "CUSTOMER"
                put("canAccessTech", tech); put("canChangeGuestWifi", true); put("canViewInvoices", true); put("techAccessEnabled", tech)
            }
            "POST /api/v1/router/device" -> { deviceReports += body(ex); ok() }
            "POST /api/v1/push/token" -> { pushTokens += text(body(ex), "token"); ok() }
            else -> clientRoute(method, path, username, client(user), ex)
        }
    }

    private fun clientRoute(method: String, path: String, username: String, c: Client, ex: HttpExchange): JsonElement {
        val company = companies.first { it.id == c.companyId }
        return when ("$method $path") {
            "GET /api/v1/client/status" -> buildJsonObject {
                put("companyId", company.id); put("companyName", company.name); put("accountStatus", c.accountStatus)
                put("accountBalance", -c.amountDue); put("amountDue", c.amountDue)
                put("dueDate", c.invoices.firstOrNull { it.status != "paid" }?.dueDate)
                put("planName", c.planName); put("planPrice", c.planPrice); put("serviceType", c.serviceType)
                put("warningMessage", if (c.accountStatus == "suspended") "Service suspended for non-payment" else null)
                put("connectionStatus", if (c.accountStatus == "active") "Online" else "Offline")
                put("guestSsid", c.guestSsid); put("guestPassword", c.guestPassword)
                put("portalEnabled", c.portalEnabled); put("overdueCount", c.overdueCount)
            }
            "GET /api/v1/account" -> buildJsonObject {
                put("id", c.id); put("username", username); put("role", "CUSTOMER"); put("companyId", company.id)
                put("companyName", company.name); put("accountStatus", c.accountStatus); put("balance", -c.amountDue)
                put("amountDue", c.amountDue); put("planName", c.planName); put("customerId", c.id)
                put("guestSsid", c.guestSsid); put("guestPassword", c.guestPassword)
            }
            "GET /api/v1/packages" -> buildJsonArray {
                listOf("Fibre 20" to 299.0, "Fibre 50" to 499.0).forEachIndexed { i, (name, price) ->
                    add(buildJsonObject { put("id", "pkg_$i"); put("name", name); put("price", price); put("companyId", company.id) })
                }
            }
            "GET /api/v1/invoices" -> buildJsonArray {
                c.invoices.forEach { add(buildJsonObject { put("id", it.id); put("customerId", c.id); put("amount", it.amount); put("dueDate", it.dueDate); put("status", it.status) }) }
            }
            "GET /api/v1/payments/status" -> buildJsonObject {
                val suspended = c.accountStatus == "suspended"
                put("isPaid", c.amountDue <= 0.0); put("amountDue", c.amountDue); put("accountStatus", c.accountStatus)
                put("suspended", suspended); put("suspensionMessage", if (suspended) "Service suspended for non-payment" else null)
            }
            "GET /api/v1/tickets" -> buildJsonArray { c.tickets.forEach { add(ticketJson(it)) } }
            "POST /api/v1/tickets" -> {
                val b = body(ex)
                val subject = text(b, "subject").ifBlank { throw HttpError(400, "Subject is required") }
                val t = Ticket("tk_${c.tickets.size + 1}", subject, text(b, "category"), text(b, "priority"),
                    text(b, "description"), "open", System.currentTimeMillis())
                c.tickets += t
                ticketJson(t)
            }
            "GET /api/v1/reminders" -> buildJsonArray {
                c.invoices.filter { it.status != "paid" }.forEach {
                    add(buildJsonObject {
                        put("id", "rem_${it.id}"); put("type", if (it.status == "overdue") "suspended" else "payment")
                        put("message", "Invoice ${it.id} of R ${"%.2f".format(it.amount)} is due on ${it.dueDate}")
                    })
                }
            }
            "POST /api/v1/client/reseller" -> {
                val id = text(body(ex), "resellerId")
                if (companies.none { it.id == id }) throw HttpError(404, "Unknown reseller $id")
                c.companyId = id
                ok()
            }
            "GET /api/v1/client/guest-wifi" -> guestJson(c)
            "POST /api/v1/client/guest-wifi" -> {
                val b = body(ex)
                val ssid = text(b, "guestSsid"); val password = text(b, "guestPassword")
                if (ssid.isBlank() || password.length < 8) throw HttpError(400, "SSID required and password of 8 or more characters")
                c.guestSsid = ssid; c.guestPassword = password
                guestJson(c)
            }
            else -> throw HttpError(404, "No route for $method $path")
        }
    }

    private fun login(b: JsonObject): JsonElement {
        val username = text(b, "username")
        val user = users[username]
        if (user == null || user.password != text(b, "password")) throw HttpError(401, "Invalid username or password")
        val token = UUID.randomUUID().toString()
        tokens[token] = username
        val company = user.clientId?.let { id -> companies.first { it.id == clients.getValue(id).companyId } }
        return buildJsonObject {
            put("success", true); put("message", "Welcome $username"); put("accessToken", token)
            put("username", username); put("role", user.role); put("companyId", company?.id); put("companyName", company?.name)
        }
    }

    private fun client(user: User) = user.clientId?.let { clients[it] } ?: throw HttpError(404, "No client account for this login")
    private fun ticketJson(t: Ticket) = buildJsonObject {
        put("id", t.id); put("subject", t.subject); put("status", t.status); put("category", t.category)
        put("priority", t.priority); put("createdAt", t.createdAt)
    }
    private fun guestJson(c: Client) = buildJsonObject { put("guestSsid", c.guestSsid); put("guestPassword", c.guestPassword) }
    private fun ok() = buildJsonObject { put("success", true) }
    private fun body(ex: HttpExchange): JsonObject =
        runCatching { Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject }
            .getOrElse { throw HttpError(400, "Body must be a JSON object") }
}

/** A key's text in a JSON request body, or "" when it is absent; the router stand-in reads bodies with it too. */
internal fun text(b: JsonObject, key: String) = b[key]?.jsonPrimitive?.content ?: ""
