/*
 * Guards the technician settings. With no technician credentials saved yet, the ones entered here
 * are saved and let through; afterwards the entered pair must match the saved one.
 */
package com.lanbetor.radiomanager.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanbetor.radiomanager.ui.MainViewModel

@Composable
fun TechGateScreen(
    viewModel: MainViewModel,
    onAuthenticated: () -> Unit,
    onBack: () -> Unit,
) {
    // remember with no key runs the check once. Saving credentials on this screen does not change
    // firstUse until the screen is composed anew.
    val firstUse = remember { !viewModel.hasSavedTechCredentials() }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Null hides the message. Only a failed match sets it, and nothing here clears it, so editing
    // the fields leaves an earlier mismatch message shown.
    var error by remember { mutableStateOf<String?>(null) }

    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        Text("Technician Login", style = MaterialTheme.typography.headlineMedium)
        Text(
            if (firstUse) "No technician login saved yet: the one entered now is saved."
            else "Enter the saved technician login.",
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
        )
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Technician Username") },
            singleLine = true,
        )
        Spacer(Modifier.height(12.dp))
        PasswordField(password, { password = it }, "Technician Password", Modifier.fillMaxWidth())
        Spacer(Modifier.height(20.dp))
        // On first use, the pair is saved and passed at once, with no match step. Afterwards
        // techCredentialsMatch decides. JobsTest shows that a saved " tech " matches "tech", while
        // a password with a trailing space does not. Because the button needs both fields
        // non-blank, an empty pair can never be saved here.
        Button(
            onClick = {
                if (firstUse) {
                    viewModel.saveTechCredentials(username, password)
                    onAuthenticated()
                } else if (viewModel.techCredentialsMatch(username, password)) {
                    onAuthenticated()
                } else {
                    error = "Technician username or password does not match."
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = username.isNotBlank() && password.isNotBlank(),
        ) { Text(if (firstUse) "Save & Continue" else "Unlock") }
        error?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = MaterialTheme.colorScheme.error)
        }
        Spacer(Modifier.height(24.dp))
        TextButton(onClick = onBack) { Text("Back") }
    }
}
