/*
 * Shows a form for the server host, port, HTTPS flag and technician credentials, lets the user
 * test whether the server can be reached, and saves the result. The fields start from the
 * repository's stored config once and then live only in remembered local state. Test Connection
 * passes the host, port and HTTPS flag to the view model, and the screen follows the view model's
 * connectionStatus flow to show the result and lock the button. Save & Continue builds a
 * ServerConfig from the fields, hands it to saveServerConfig, and then calls onComplete.
 */
package com.lanbetor.radiomanager.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lanbetor.radiomanager.data.model.ServerConfig
import com.lanbetor.radiomanager.ui.MainViewModel

/**
 * onToTechnicianSetup defaults to an empty lambda, so the wrench button does nothing unless the
 * caller passes a handler.
 */
@Composable
fun ServerSetupScreen(
    viewModel: MainViewModel,
    onComplete: () -> Unit,
    onBack: () -> Unit,
    onToTechnicianSetup: () -> Unit = {},
) {
    // remember reads the stored config only on the first composition. Later recompositions reuse
    // that snapshot, so a save made elsewhere shows up only after the screen leaves composition
    // and comes back.
    val savedConfig = remember { viewModel.repository.getServerConfig() }

    // A blank stored host is replaced by an example address, which then counts as real input for
    // the enable checks below.
    var host by remember { mutableStateOf(savedConfig.host.ifBlank { "203.0.113.10" }) }
    // A stored port of zero or less falls back to "3000". A stored 8443 becomes "8443".
    var port by remember { mutableStateOf(if (savedConfig.port > 0) savedConfig.port.toString() else "3000") }
    var username by remember { mutableStateOf(savedConfig.technicianUsername) }
    // The password is never filled in from storage, so the field always starts empty.
    var password by remember { mutableStateOf("") }
    var useHttps by remember { mutableStateOf(savedConfig.useHttps) }
    val connectionStatus by viewModel.connectionStatus.collectAsState()
    // The testing state comes from an exact match with the view model's status text, which uses
    // the single ellipsis character. Any other text counts as not testing, and that unlocks the
    // Test button again.
    val isTesting = connectionStatus == "Testing\u2026"

    Box(modifier = Modifier.fillMaxSize()) {
        // Tech Setup icon — opens Technician Setup
        IconButton(
            onClick = onToTechnicianSetup,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(8.dp),
        ) {
            Text("🔧", style = MaterialTheme.typography.titleLarge)
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 24.dp, top = 56.dp, end = 24.dp, bottom = 24.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start,
        ) {
        Text(
            text = "ISP RADIUS Manager 2",
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        Text(
            text = "Server Connection Setup",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 24.dp),
        )

        OutlinedTextField(
            value = host,
            onValueChange = { host = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Server IP / Host") },
            placeholder = { Text("203.0.113.10") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
        )
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The port field accepts any text. It is turned into a number only inside the two
            // button handlers.
            OutlinedTextField(
                value = port,
                onValueChange = { port = it },
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
                label = { Text("Port") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            // The switch changes only local state. Nothing is stored until Save & Continue is
            // tapped.
            Switch(checked = useHttps, onCheckedChange = { useHttps = it })
            Text(
                text = "Secure (HTTPS)",
                modifier = Modifier.align(Alignment.CenterVertically),
            )
        }
        Spacer(Modifier.height(12.dp))
        Spacer(Modifier.height(24.dp))
        Text(
            text = "Technician Access",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        Text(
            text = "Tech username/password for opening Technician Setup. Clients use their own account login — do not put client credentials here.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 12.dp),
        )

        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Technician Username") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
        )
        Spacer(Modifier.height(12.dp))
        PasswordField(
            value = password,
            onValueChange = { password = it },
            label = "Technician Password",
            modifier = Modifier.fillMaxWidth(),
        )

        Spacer(Modifier.height(20.dp))

        // Connection status indicator
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = "Connection Status",
                style = MaterialTheme.typography.bodyMedium,
            )
            // Only the exact status "Connected" gets the primary colour. Every other value,
            // including the testing text, is shown in the error colour.
            Text(
                text = connectionStatus,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = when {
                        connectionStatus == "Connected" -> MaterialTheme.colorScheme.primary
                        else -> MaterialTheme.colorScheme.error
                    },
                ),
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = if (isTesting) "Testing connection…" else "Tap Test Connection to verify the server is reachable.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        Spacer(Modifier.height(16.dp))
        // The host is trimmed and the port parsed with toIntOrNull, falling back to 3000. For
        // example, "80a" is sent as 3000. The button stays enabled for such text, because it only
        // checks that the port is not blank.
        Button(
            onClick = {
                viewModel.testServerConnection(host.trim(), port.toIntOrNull() ?: 3000, useHttps)
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isTesting && host.isNotBlank() && port.isNotBlank(),
        ) {
            // The spinner and label follow isTesting, so they clear when the view model posts any
            // status other than the testing text.
            if (isTesting) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp))
                Text(" Testing…")
            } else {
                Text("Test Connection")
            }
        }

        Spacer(Modifier.height(16.dp))
        // Like the test, the host is trimmed, and the port uses the same 3000 fallback.
        // onComplete runs right after saveServerConfig returns, whether or not a test ever
        // succeeded.
        Button(
            onClick = {
                val portInt = port.toIntOrNull() ?: 3000
                val config = ServerConfig(
                    host = host.trim(),
                    port = portInt,
                    useHttps = useHttps,
                    technicianUsername = username,
                    technicianPassword = password,
                )
                viewModel.saveServerConfig(config)
                onComplete()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = host.isNotBlank() && username.isNotBlank() &&
                (password.isNotBlank() || savedConfig.technicianPassword.isNotBlank()),
        ) {
            Text("Save & Continue")
        }

        Spacer(Modifier.height(24.dp))
        // Leaves the screen without saving, so any edits are lost.
        TextButton(onClick = onBack) {
            Text("Back to Login")
        }
        }
    }
}
