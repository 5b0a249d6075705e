/*
 * Handles Firebase Cloud Messaging callbacks. A new token is sent to the server on a background
 * coroutine, but only when an API token is already saved. Each incoming message is turned into a
 * title and body and shown as a high-priority notification on the channel PushRegistrar picks from
 * its data type. The body is then read aloud with text-to-speech, using an engine that is created
 * and shut down on the main thread for each message.
 */
package com.lanbetor.radiomanager.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lanbetor.radiomanager.R
import com.lanbetor.radiomanager.data.api.RadiusApiService
import com.lanbetor.radiomanager.data.repository.AppRepository
import com.lanbetor.radiomanager.data.repository.AppSettings
import com.lanbetor.radiomanager.data.security.SecureStore
import com.lanbetor.radiomanager.data.security.SecureStoreAdapter
import com.lanbetor.radiomanager.ui.MainActivity
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PushMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        val app = applicationContext
        // Builds settings, secure storage and the API client fresh inside a new IO scope, because
        // this callback has no repository to hand. Any error is swallowed, so a failed upload is
        // not retried here.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val settings = AppSettings(app)
                val secure = SecureStoreAdapter(SecureStore(app))
                val api = RadiusApiService(baseUrl = settings.getServerConfig().baseUrl())
                val savedToken = secure.getString(SecureStoreAdapter.KEY_API_TOKEN)
                // A blank saved API token leaves nothing to authenticate the upload with, so the
                // new push token is not sent.
                if (savedToken.isNotBlank()) {
                    api.setAuthToken(savedToken)
                    AppRepository(api, settings, secure).registerPushToken(token)
                }
            } catch (_: Throwable) { }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // The notification payload takes precedence over the data map; when neither has a value, a
        // fixed reminder text is used.
        val title = message.notification?.title
            ?: message.data["title"]
            ?: "Payment reminder"
        val body = message.notification?.body
            ?: message.data["message"]
            ?: "Please pay your account to keep your service active."
        val channelId = PushRegistrar.channelFor(message.data["type"])
        showNotification(title, body, channelId)
        speakReminder(body)
    }

    /** Speaks the text once through text-to-speech. */
    private fun speakReminder(text: String) {
        // TextToSpeech is created on the main looper. Its init listener reads tts and returns
        // early if it fires before the assignment has completed.
        Handler(Looper.getMainLooper()).post {
            var tts: TextToSpeech? = null
            try {
                tts = TextToSpeech(applicationContext) { status ->
                    val engine = tts ?: return@TextToSpeech
                    if (status == TextToSpeech.SUCCESS) {
                        engine.language = Locale("en", "ZA")
                        engine.setSpeechRate(0.88f)
                        engine.setPitch(1.0f)
                        // Full volume
                        val params = Bundle().apply { putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f) }
                        engine.speak(text, TextToSpeech.QUEUE_FLUSH, params, "reminder_tts")
                        // Stops and releases the engine 15 seconds after speaking starts, whether
                        // or not the utterance has finished.
                        Handler(Looper.getMainLooper()).postDelayed({
                            try { engine.stop(); engine.shutdown() } catch (_: Exception) {}
                        }, 15000)
                    } else {
                        try { engine.shutdown() } catch (_: Exception) {}
                    }
                }
            } catch (_: Exception) {
                try { tts?.shutdown() } catch (_: Exception) {}
            }
        }
    }

    private fun showNotification(title: String, body: String, channelId: String) {
        // The channels are set up before every post so that the chosen channel exists on Android O
        // and later.
        PushRegistrar.ensureChannel(this)
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("open_reminders", true)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means all reminders share one PendingIntent, and
        // FLAG_IMMUTABLE keeps its extras fixed.
        val pending = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val logoBitmap: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.company_logo)
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.company_logo)
            .setLargeIcon(logoBitmap)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 800, 400, 800))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pending)
            .build()
        // The modulo keeps the id within Int range, e.g. 2,147,483,650 % 2,147,483,647 = 3.
        // Distinct ids let reminders stack instead of replacing one another.
        nm.notify((System.currentTimeMillis() % Int.MAX_VALUE).toInt(), notification)
    }
}
