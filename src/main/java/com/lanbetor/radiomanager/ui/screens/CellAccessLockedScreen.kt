/*
 * Shown instead of the customer dashboard while cell access is not allowed for this phone.
 */
package com.lanbetor.radiomanager.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no state and does no checking itself: retrying the access check and opening the technician
 * login are both left to the caller through the two callbacks.
 */
@Composable
fun CellAccessLockedScreen(
    onRetry: () -> Unit,
    onTechLogin: () -> Unit,
) {
    // Fills the screen and centres the message, both vertically and horizontally, with 24 dp of
    // margin.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Access not allowed", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text(
            "Cell access for this phone has not been allowed yet. Ask your technician to enable it.",
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(24.dp))
        // Retry is the full-width primary action, and Technician Login is the lower-emphasis text
        // button under it.
        Button(onClick = onRetry, modifier = Modifier.fillMaxWidth()) { Text("Retry") }
        TextButton(onClick = onTechLogin) { Text("Technician Login") }
    }
}
