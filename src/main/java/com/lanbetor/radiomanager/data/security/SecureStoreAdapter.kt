/*
 * Forwards put, get and remove straight to SecureStore and exposes no contains or clear. Its key
 * constants repeat SecureStore's strings for the shared names, so both classes read and write the
 * same entries, and it adds client, cell-access and router-config keys.
 */
package com.lanbetor.radiomanager.data.security

/**
 * [AppRepository] expects [SecureStoreAdapter]; secret persistence is backed by [SecureStore].
 */
class SecureStoreAdapter(private val secureStore: SecureStore) {

    fun putString(key: String, value: String) = secureStore.putString(key, value)

    fun getString(key: String, default: String = ""): String = secureStore.getString(key, default)

    fun remove(key: String) = secureStore.remove(key)

    companion object {
        const val KEY_TECH_USERNAME = "secure_tech_username"
        const val KEY_TECH_PASSWORD = "secure_tech_password"
        const val KEY_CLIENT_USERNAME = "secure_client_username"
        const val KEY_ROUTER_ADMIN_USERNAME = "secure_router_admin_user"
        const val KEY_ROUTER_ADMIN_PASSWORD = "secure_router_admin_pass"
        const val KEY_API_TOKEN = "secure_api_token"
        const val KEY_CELL_ACCESS = "secure_cell_access"
        const val KEY_ROUTER_CONFIG = "secure_router_config"
    }
}
