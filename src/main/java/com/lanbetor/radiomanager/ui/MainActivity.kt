/*
 * Entry activity that makes sure the notification channel exists and asks for the notification
 * permission on Android 13 and later when it is missing. It then hands the screen to the
 * IspRadiusManagerApp composable.
 *
 * Root composable that shows one screen at a time, chosen by a Screen value held in remembered
 * Compose state. Each screen gets callbacks that reassign that value to move to the next screen. A
 * single MainViewModel, created through an AppModule factory, is passed to every screen, so they
 * all share its repository, role and session state. The start screen is picked once after first
 * composition, and after login the user's role decides between the company and technician path or
 * the customer dashboard.
 */
package com.lanbetor.radiomanager.ui

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanbetor.radiomanager.push.PushRegistrar
import com.lanbetor.radiomanager.ui.di.AppModule
import com.lanbetor.radiomanager.ui.screens.CellAccessLockedScreen
import com.lanbetor.radiomanager.ui.screens.CompanySelectionScreen
import com.lanbetor.radiomanager.ui.screens.CustomerDashboardScreen
import com.lanbetor.radiomanager.ui.screens.LoginScreen
import com.lanbetor.radiomanager.ui.screens.ServerSetupScreen
import com.lanbetor.radiomanager.ui.screens.TechGateScreen
import com.lanbetor.radiomanager.ui.screens.TechnicianSettingsScreen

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
        setContent { IspRadiusManagerApp() }
    }
}

@Composable
fun IspRadiusManagerApp() {
    val context = LocalContext.current
    // The factory is remembered per context so recompositions don't build a new one, and
    // viewModel() keeps returning the same instance while its owner lives.
    val viewModel: MainViewModel = viewModel(factory = remember(context) { AppModule().createViewModelFactory(context) })
    var screen by remember { mutableStateOf(Screen.SETUP) }
    // Both values are read only once, so later changes to the settings or host don't affect the
    // start choice.
    val firstLaunch = remember { viewModel.repository.settings.isFirstLaunch() }
    val hasServer = remember { viewModel.repository.getServerConfig().host.isNotBlank() }

    // Skip setup once a server is configured and the first launch is done
    LaunchedEffect(Unit) {
        // For example, with first launch done but a blank host, this still lands on SETUP; only a
        // non-blank host plus a finished first launch skips to CUSTOMER.
        screen = if (firstLaunch || !hasServer) Screen.SETUP else Screen.CUSTOMER
    }

    when (screen) {
        Screen.SETUP -> ServerSetupScreen(viewModel,
            onComplete  = { viewModel.repository.settings.setFirstLaunch(false); screen = Screen.CUSTOMER },
            onBack      = { screen = Screen.LOGIN },
            onToTechnicianSetup = { screen = Screen.TECH_GATE },
        )

        Screen.LOGIN -> LoginScreen(viewModel,
            onSuccess  = { screen = if (viewModel.userRole.value == "TECHNICIAN" || viewModel.userRole.value == "ADMINISTRATOR") Screen.COMPANY else Screen.CUSTOMER },
            onBack     = { screen = Screen.SETUP },
            onTechMode = { screen = Screen.TECH_GATE },
        )

        Screen.COMPANY -> CompanySelectionScreen(viewModel,
            onCompanySelected = { screen = if (viewModel.userRole.value == "TECHNICIAN" || viewModel.userRole.value == "ADMINISTRATOR") Screen.TECHNICIAN else Screen.CUSTOMER },
        )

        Screen.CUSTOMER -> {
            val cellAccessAllowed by viewModel.cellAccessAllowed.collectAsState()
            // This runs each time the CUSTOMER branch enters composition, not only on the first
            // launch.
            LaunchedEffect(Unit) { viewModel.restoreClientToken() }
            if (!cellAccessAllowed) {
                CellAccessLockedScreen(
                    onRetry     = { viewModel.restoreClientToken() },
                    onTechLogin = { screen = Screen.TECH_GATE },
                )
            } else {
                CustomerDashboardScreen(viewModel,
                    onLogout   = { viewModel.logout(); (context as? Activity)?.finish() },
                    onTechMode = { screen = Screen.TECH_GATE },
                )
            }
        }

        Screen.TECH_GATE -> TechGateScreen(viewModel,
            onAuthenticated = { screen = Screen.TECHNICIAN },
            onBack          = { screen = Screen.CUSTOMER },
        )

        // Both callbacks log out before returning to CUSTOMER, so technician access always needs a
        // new pass through the gate.
        Screen.TECHNICIAN -> TechnicianSettingsScreen(viewModel,
            onBack          = { viewModel.logout(); screen = Screen.CUSTOMER },
            onSaveAndLogout = { viewModel.logout(); screen = Screen.CUSTOMER },
        )
    }
}
