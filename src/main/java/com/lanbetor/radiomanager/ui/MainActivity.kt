/*
 * Entry activity that makes sure the notification channel exists and asks for the notification
 * permission on Android 13 and later when it is missing. It then hands the screen to the AppRoot
 * composable.
 */
package com.lanbetor.radiomanager.ui

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.lanbetor.radiomanager.push.PushRegistrar

class MainActivity : ComponentActivity() {

    // ── Notification permission launcher ──────────────────────────
    private val requestNotifPermission: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Ensure the required notification channel exists.
        PushRegistrar.ensureChannel(this)

        // Ask for POST_NOTIFICATIONS on API 33+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PushRegistrar.hasNotificationPermission(this)) {
                // The launcher's result callback is empty, so the user's answer is not acted on
                // here.
                requestNotifPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // Content is set whatever the permission outcome, because launch only starts the system
        // dialog and returns at once.
        setContent { AppRoot() }
    }
}
