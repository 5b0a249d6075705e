/*
 * STAND-IN for home routers, which are devices that can't be had here: two small HTTP servers on
 * 127.0.0.1. One answers like a MikroTik router's REST interface (HTTP Basic login as the admin
 * user; system resource and routerboard, interfaces, wireless interfaces and security profiles,
 * with PATCH really changing the guest SSID and key); the other like a Reyee router's web API
 * (password-only login handing out a session id, then device info and guest Wi-Fi calls). Both
 * check the credentials and keep the guest SSID and password that a change sets; restEnabled =
 * false answers 404 as a router with its API switched off.
 */
package com.lanbetor.radiomanager.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class RouterStub(
    val adminUser: String = "admin",
    val adminPassword: String = "routerpass",
) {
    @Volatile var restEnabled = true
    @Volatile var mikrotikGuestSsid = "MT_Guest"
    @Volatile var mikrotikGuestKey = "mtguest123"
    @Volatile var reyeeGuestSsid = "Reyee_Guest"
    @Volatile var reyeeGuestPassword = "reyeeguest1"
    private val sessions = ConcurrentHashMap.newKeySet<String>()

    private val mikrotik = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val reyee = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val mikrotikPort: Int get() = mikrotik.address.port
    val reyeePort: Int get() = reyee.address.port

    init {
        mikrotik.createContext("/") { ex -> ex.use { answer(it, mikrotikRoute(it)) } }
        reyee.createContext("/") { ex -> ex.use { answer(it, reyeeRoute(it)) } }
    }

    fun start() = apply { mikrotik.start(); reyee.start() }
    fun stop() { mikrotik.stop(0); reyee.stop(0) }

    private fun mikrotikRoute(ex: HttpExchange): Pair<Int, JsonElement> {
        if (!restEnabled || !ex.requestURI.path.startsWith("/rest/")) return 404 to error("no such command")
        val expected = "Basic " + Base64.getEncoder().encodeToString("$adminUser:$adminPassword".toByteArray())
        if (ex.requestHeaders.getFirst("Authorization") != expected) return 401 to error("not authorized")
        val wireless = "/rest/interface/wireless"
        return when ("${ex.requestMethod} ${ex.requestURI.path}") {
            "GET /rest/system/resource" -> 200 to buildJsonObject { put("board-name", "hAP ac2"); put("version", "7.16") }
            "GET /rest/system/routerboard" -> 200 to buildJsonObject { put("model", "RBD52G-5HacD2HnD"); put("serial-number", "HD8A1B2C3D4") }
            "GET /rest/interface" -> 200 to buildJsonArray {
                add(buildJsonObject { put(".id", "*1"); put("name", "ether1"); put("mac-address", "48:8F:5A:00:00:01") })
            }
            "GET $wireless" -> 200 to buildJsonArray {
                add(buildJsonObject { put(".id", "*2"); put("name", "wlan1"); put("ssid", "Home"); put("security-profile", "default") })
                add(buildJsonObject { put(".id", "*3"); put("name", "wlan-guest"); put("ssid", mikrotikGuestSsid); put("security-profile", "guest") })
            }
            "PATCH $wireless/*3" -> { mikrotikGuestSsid = text(body(ex), "ssid"); 200 to buildJsonObject { put("ssid", mikrotikGuestSsid) } }
            "GET $wireless/security-profiles" -> 200 to buildJsonArray {
                add(buildJsonObject { put(".id", "*0"); put("name", "default") })
                add(buildJsonObject { put(".id", "*1"); put("name", "guest"); put("wpa2-pre-shared-key", mikrotikGuestKey) })
            }
            "PATCH $wireless/security-profiles/*1" -> {
                val key = text(body(ex), "wpa2-pre-shared-key")
                if (key.length < 8) return 400 to error("key must be at least 8 characters")
                mikrotikGuestKey = key
                200 to buildJsonObject { put("name", "guest") }
            }
            else -> 404 to error("no such item")
        }
    }

    private fun reyeeRoute(ex: HttpExchange): Pair<Int, JsonElement> {
        val path = ex.requestURI.path
        if (!restEnabled || ex.requestMethod != "POST" || !path.startsWith("/cgi-bin/luci/api/")) return 404 to error("not found")
        val b = body(ex)
        val method = text(b, "method")
        if (path.endsWith("/auth")) {
            val params = b["params"]?.jsonObject ?: JsonObject(emptyMap())
            if (method != "login" || text(params, "username") != adminUser || text(params, "password") != adminPassword)
                return 200 to buildJsonObject { put("code", 4); put("message", "Wrong password") }
            val sid = UUID.randomUUID().toString().also { sessions += it }
            return 200 to buildJsonObject { put("code", 0); put("data", buildJsonObject { put("sid", sid) }) }
        }
        val sid = ex.requestURI.query?.split("&")?.firstOrNull { it.startsWith("auth=") }?.removePrefix("auth=")
        if (sid == null || sid !in sessions) return 200 to buildJsonObject { put("code", 1); put("message", "Session expired") }
        val params = b["params"]?.jsonObject ?: JsonObject(emptyMap())
        val data: JsonObject = when ("${path.substringAfterLast('/')} $method") {
            "system getDeviceInfo" -> buildJsonObject {
                put("model", "EG105G"); put("serialNumber", "G1QH12345678"); put("mac", "C4:70:AB:00:00:02"); put("firmware", "ReyeeOS 2.1")
            }
            "wireless getGuestWifi" -> buildJsonObject { put("ssid", reyeeGuestSsid); put("password", reyeeGuestPassword) }
            "wireless setGuestWifi" -> {
                val ssid = text(params, "ssid"); val password = text(params, "password")
                if (ssid.isBlank() || password.length < 8) return 200 to buildJsonObject { put("code", 2); put("message", "Invalid SSID or password") }
                reyeeGuestSsid = ssid; reyeeGuestPassword = password
                buildJsonObject { put("ssid", ssid) }
            }
            else -> return 200 to buildJsonObject { put("code", 3); put("message", "Unknown method $method") }
        }
        return 200 to buildJsonObject { put("code", 0); put("data", data) }
    }

    private fun answer(ex: HttpExchange, reply: Pair<Int, JsonElement>) {
        val bytes = reply.second.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(reply.first, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /**
     * In this stub the "error" field is always 404, even when the status sent is 401 or 400, and
     * the text goes in "message". RouterOS REST puts the status it sends in "error", the reason
     * phrase in "message" and the text in "detail".
     */
    private fun error(message: String) = buildJsonObject { put("error", 404); put("message", message) }
    private fun body(ex: HttpExchange): JsonObject =
        runCatching { Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject }.getOrElse { JsonObject(emptyMap()) }
}
