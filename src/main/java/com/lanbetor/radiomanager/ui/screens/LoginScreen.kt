/*
 * Signs in against the backend with a username and password. The button shows a spinner while the
 * view model's uiState is Loading; a failed login shows the error message, and a successful one
 * calls onSuccess, where the root composable routes by role.
 */
package com.lanbetor.radiomanager.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanbetor.radiomanager.data.model.UiState
import com.lanbetor.radiomanager.ui.MainViewModel

@Composable
fun LoginScreen(
    viewModel: MainViewModel,
    onSuccess: () -> Unit,
    onBack: () -> Unit,
    onTechMode: () -> Unit,
) {
    // The field text is held with remember, so it survives recomposition but not leaving the
    // composition. Each return to this screen starts with both fields empty.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Set on a tap, so a Success left over from an earlier action does not skip this screen.
    var submitted by remember { mutableStateOf(false) }
    // collectAsState turns the view model's flow into Compose state. Each new value recomposes the
    // screen and restarts the effect below.
    val uiState by viewModel.uiState.collectAsState()
    // Both conditions are needed. A Loading state from some other call made before any tap leaves
    // the button enabled and without a spinner.
    val loading = submitted && uiState is UiState.Loading

    // The effect is keyed on both values, so it reruns when either changes. Clearing submitted
    // before calling onSuccess restarts the effect with submitted false. That means one tap leads
    // to at most one onSuccess call.
    LaunchedEffect(submitted, uiState) {
        if (submitted && uiState is UiState.Success) {
            submitted = false
            onSuccess()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        Text("Login", style = MaterialTheme.typography.headlineMedium, modifier = Modifier.padding(bottom = 24.dp))
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Username") },
            singleLine = true,
        )
        Spacer(Modifier.height(12.dp))
        PasswordField(password, { password = it }, "Password", Modifier.fillMaxWidth())
        Spacer(Modifier.height(20.dp))
        // Only the username is trimmed; the password is sent exactly as typed. submitted is set
        // before login is called, so any state that call produces counts as the answer to this
        // tap. The blank checks use the untrimmed text, so a username of only spaces keeps the
        // button disabled.
        Button(
            onClick = { submitted = true; viewModel.login(username.trim(), password) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading && username.isNotBlank() && password.isNotBlank(),
        ) {
            if (loading) CircularProgressIndicator(modifier = Modifier.size(20.dp)) else Text("Log In")
        }
        // The delegated uiState cannot be smart-cast, so it is copied into a local val first. The
        // is-check can then treat the copy as Error.
        val state = uiState
        if (submitted && state is UiState.Error) {
            Spacer(Modifier.height(12.dp))
            // An Error from before the tap stays hidden because submitted must be true. A null
            // exception message falls back to the fixed text.
            Text(state.exception.message ?: "Login failed", color = MaterialTheme.colorScheme.error)
        }
        Spacer(Modifier.height(24.dp))
        TextButton(onClick = onTechMode) { Text("Technician Mode") }
        TextButton(onClick = onBack) { Text("Back to Server Setup") }
    }
}
