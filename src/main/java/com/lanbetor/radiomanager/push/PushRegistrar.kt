/*
 * Chooses and sets up the two silent, high-importance notification channels used for spoken
 * reminders, and checks whether the app may post notifications. ensureChannel must run before a
 * notification is posted on either channel id.
 */
package com.lanbetor.radiomanager.push

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object PushRegistrar {

    const val CHANNEL_ID = "reminders_tts_v1"
    const val SUSPENDED_CHANNEL_ID = "reminders_suspended_tts_v1"

    /**
     * The match ignores case, so "Suspended" maps to the suspension channel, while null, empty or
     * any other value falls back to the payment channel.
     */
    fun channelFor(dataType: String?): String =
        if ((dataType ?: "").equals("suspended", ignoreCase = true)) SUSPENDED_CHANNEL_ID
        else CHANNEL_ID

    fun ensureChannel(context: Context) {
        // Notification channels exist only from API 26, so older versions need no setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Remove older reminder channels
        nm.deleteNotificationChannel("reminders")
        nm.deleteNotificationChannel("reminders_v2")
        nm.deleteNotificationChannel("reminders_voice")
        nm.deleteNotificationChannel("reminders_suspended")
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Payment reminders (voice)",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Spoken payment reminders (TTS)"
            enableVibration(true)
            enableLights(true)
            // Silent channel — the reminder is spoken via TTS, not played as sound
            setSound(null, null)
        }
        // Creating a channel whose id already exists does not change its sound or importance on
        // Android, so these settings take effect only when the channel is first made.
        nm.createNotificationChannel(channel)
        val suspendedChannel = NotificationChannel(
            SUSPENDED_CHANNEL_ID,
            "Suspension notices (voice)",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Spoken suspension notice (TTS)"
            enableVibration(true)
            enableLights(true)
            setSound(null, null)
        }
        nm.createNotificationChannel(suspendedChannel)
    }

    fun hasNotificationPermission(context: Context): Boolean {
        // Before API 33, posting notifications needs no runtime permission, so true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }
}
