/*
 * Keeps string settings in an encrypted preferences file whose encryption key lives in the Android
 * Keystore. The file is opened lazily on first use. Writes through putString are synchronous,
 * while remove and clear are queued asynchronously.
 */
package com.lanbetor.radiomanager.data.security

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/**
 * Encrypted preferences for sensitive configuration (credentials, tokens, router secrets).
 */
class SecureStore(private val context: Context) {

    /**
     * Built on first access: MasterKeys reuses the AES-256-GCM keystore key if it already exists
     * and creates it otherwise. AES256_SIV is deterministic, so an encrypted key name can still be
     * looked up.
     */
    private val sharedPrefs: SharedPreferences by lazy {
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        EncryptedSharedPreferences.create(
            "isp_radius_secure_prefs",
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun putString(key: String, value: String) {
        // commit blocks until the write finishes and reports whether it succeeded; on failure only
        // the key is logged, never the value.
        val ok = sharedPrefs.edit().putString(key, value).commit()
        if (!ok) {
            Log.w("SecureStore", "commit failed for key=$key")
        }
    }

    fun getString(key: String, default: String = ""): String {
        return sharedPrefs.getString(key, default) ?: default
    }

    fun remove(key: String) {
        sharedPrefs.edit().remove(key).apply()
    }

    fun contains(key: String): Boolean = sharedPrefs.contains(key)

    fun clear() {
        sharedPrefs.edit().clear().apply()
    }

    companion object {
        const val KEY_TECH_USERNAME = "secure_tech_username"
        const val KEY_TECH_PASSWORD = "secure_tech_password"
        const val KEY_ROUTER_ADMIN_USERNAME = "secure_router_admin_user"
        const val KEY_ROUTER_ADMIN_PASSWORD = "secure_router_admin_pass"
        const val KEY_API_TOKEN = "secure_api_token"
    }
}
