/*
 * Stores app preferences in a private SharedPreferences file. The server config and selected
 * company id are kept together as one JSON document under a single key. The first-launch flag is a
 * separate boolean. Each save reads the whole document through getAll, replaces one field with
 * copy, then re-encodes and commits it, so the other stored fields are kept.
 */
package com.lanbetor.radiomanager.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.lanbetor.radiomanager.data.model.ServerConfig
import kotlinx.serialization.json.Json

class AppSettings(private val context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("isp_radius_manager_settings", Context.MODE_PRIVATE)

    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode. encodeDefaults writes
     * fields even when they equal their defaults.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    // ── Server Config ──────────────────────────────────────────────

    fun getServerConfig(): ServerConfig = getAll().serverConfig

    fun saveServerConfig(config: ServerConfig) {
        val updated = getAll().copy(serverConfig = config)
        val encoded = json.encodeToString(AppSettingsData.serializer(), updated)
        // commit writes synchronously and returns false on failure, which is logged here.
        val committed = prefs.edit().putString(KEY_APP_SETTINGS, encoded).commit()
        if (!committed) {
            Log.w("AppSettings", "commit failed saving serverConfig")
        }
    }

    // ── Selected Company ────────────────────────────────────────────

    fun getSelectedCompanyId(): String = getAll().selectedCompanyId

    fun saveSelectedCompanyId(companyId: String) {
        val updated = getAll().copy(selectedCompanyId = companyId)
        val encoded = json.encodeToString(AppSettingsData.serializer(), updated)
        prefs.edit().putString(KEY_APP_SETTINGS, encoded).commit()
    }

    // ── First Launch ────────────────────────────────────────────────

    fun isFirstLaunch(): Boolean = prefs.getBoolean(KEY_FIRST_LAUNCH, true)

    fun setFirstLaunch(flag: Boolean) {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, flag).commit()
    }

    // ── Internal ────────────────────────────────────────────────────

    // Falls back to defaults when nothing is stored or the stored JSON can't be decoded
    private fun getAll(): AppSettingsData {
        return try {
            // With nothing stored, "{}" decodes to an all-default AppSettingsData, because every
            // field has a default.
            val raw = prefs.getString(KEY_APP_SETTINGS, null) ?: "{}"
            json.decodeFromString(AppSettingsData.serializer(), raw)
        } catch (_: Exception) {
            AppSettingsData()
        }
    }

    private companion object {
        const val KEY_APP_SETTINGS = "app_settings"
        const val KEY_FIRST_LAUNCH = "is_first_launch"
    }
}
