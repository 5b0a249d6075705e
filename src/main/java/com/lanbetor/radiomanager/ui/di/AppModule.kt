/*
 * Builds a ViewModelFactory from stored settings. It creates the API client with the configured
 * base URL and, when a saved auth token is non-blank, sets it on the client. It then wraps the
 * client, settings and secure store in an AppRepository.
 */
package com.lanbetor.radiomanager.ui.di

import android.content.Context
import android.util.Log
import com.lanbetor.radiomanager.data.api.RadiusApiService
import com.lanbetor.radiomanager.data.repository.AppRepository
import com.lanbetor.radiomanager.data.repository.AppSettings
import com.lanbetor.radiomanager.data.security.SecureStore
import com.lanbetor.radiomanager.data.security.SecureStoreAdapter
import com.lanbetor.radiomanager.router.registerDefaultAdapters

/**
 * Simple dependency-injection wiring. Creates an [AppRepository]
 * and everything it needs: API service, settings, secure store.
 */
class AppModule {

    /**
     * Each call constructs new settings, store, client and repository objects.
     */
    fun createViewModelFactory(context: Context): ViewModelFactory {
        registerDefaultAdapters()
        val settings = AppSettings(context)
        val secureStore = SecureStore(context)
        val secureStoreAdapter = SecureStoreAdapter(secureStore)
        val serverConfig = settings.getServerConfig()
        val apiService = RadiusApiService(
            baseUrl = serverConfig.baseUrl()
        )
        // The token is set on the client before the repository receives it.
        val savedToken = secureStoreAdapter.getString(SecureStoreAdapter.KEY_API_TOKEN)
        // Logs only whether a token exists and its length, never its value.
        Log.i("AppModule", "savedToken present=${savedToken.isNotBlank()} len=${savedToken.length}")
        if (savedToken.isNotBlank()) {
            apiService.setAuthToken(savedToken)
        }
        val repository = AppRepository(
            apiService = apiService,
            settings = settings,
            secureStore = secureStoreAdapter
        )
        return ViewModelFactory(repository)
    }
}
