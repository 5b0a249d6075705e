/*
 * Fetches the current Firebase token, suspending until it arrives, and hands it to the repository.
 * A blank token is skipped, and any exception is logged and dropped, so callers never see a
 * failure.
 */
package com.lanbetor.radiomanager.push

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.lanbetor.radiomanager.data.repository.AppRepository
import kotlinx.coroutines.tasks.await

object PushTokenSync {

    private const val TAG = "PushTokenSync"

    suspend fun sync(context: Context, repository: AppRepository) {
        try {
            val token = FirebaseMessaging.getInstance().token.await()
            if (token.isNullOrBlank()) return
            repository.registerPushToken(token)
            Log.d(TAG, "Push token registered")
        } catch (e: Exception) {
            Log.w(TAG, "Push token sync skipped: ${e.message}")
        }
    }
}
