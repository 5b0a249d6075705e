/*
 * Compose screen that asks the view model to load companies once, when it first appears, then
 * draws the companies state as a spinner, an error message, an empty notice or a company picker.
 * Picking a row writes the company into the view model's selected-company state. That state, not
 * the list, drives both the branding card and the Continue button. So a selection made earlier
 * still shows while the list reloads or fails. The only local state is the dropdown's expanded
 * flag.
 */
package com.lanbetor.radiomanager.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lanbetor.radiomanager.data.model.UiState
import com.lanbetor.radiomanager.ui.MainViewModel

/**
 * Startup screen: loads and lists companies and shows the branding of the selected one.
*/
@Composable
fun CompanySelectionScreen(
    viewModel: MainViewModel,
    onCompanySelected: () -> Unit,
) {
    // Both values come from view model flows through collectAsState, so any new emission redraws
    // the screen; companies holds a UiState wrapper and selectedCompany is nullable.
    val companies by viewModel.companies.collectAsState()
    val selectedCompany by viewModel.selectedCompany.collectAsState()
    // The flag is kept by remember, not rememberSaveable, so the dropdown closes again if the
    // screen is recreated, for example on rotation.
    var expanded by remember { mutableStateOf(false) }

    // The Unit key never changes, so the load runs once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadCompanies()
    }

    // The outer column scrolls, which is why the dropdown below must get a fixed height.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
    ) {
        Text(
            text = "Select Company",
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        Text(
            text = "Choose your ISP or reseller company",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 24.dp),
        )

        // Bound to a local val so that each branch smart-casts it.
        when (val state = companies) {
            is UiState.Loading -> {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            }
            is UiState.Error -> {
                Text(
                    text = "Failed to load companies: ${state.exception.message}",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
            }
            is UiState.Success -> {
                val list = state.data
                // With an empty list no field or dropdown is drawn, so no company can be picked on
                // this screen.
                if (list.isEmpty()) {
                    Text(
                        text = "No companies found on server.",
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    )
                } else {
                    Column {
                        Text(
                            text = "Company",
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier.padding(bottom = 8.dp),
                        )
                        // The field is read-only and disabled, so typing does nothing and the
                        // value only changes through the trailing toggle. With no selection it
                        // shows an empty string.
                        OutlinedTextField(
                            value = selectedCompany?.name ?: "",
                            onValueChange = {},
                            modifier = Modifier.fillMaxWidth(),
                            readOnly = true,
                            enabled = false,
                            label = { Text("Company") },
                            trailingIcon = {
                                TextButton(onClick = { expanded = !expanded }) {
                                    // The arrow mirrors the flag, pointing up while the list is
                                    // open.
                                    Text(if (expanded) "▲" else "▼")
                                }
                            },
                        )
                        // A LazyColumn inside a vertically scrolling parent needs a bounded
                        // height, or layout fails. For example, 3 companies give 168dp, and 5 or
                        // more give the 280dp cap, so longer lists scroll inside it.
                        if (expanded) {
                            // Dropdown list: 56dp per row, capped at 280dp
                            LazyColumn(
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .height((list.size * 56).coerceAtMost(280).dp),
                            ) {
                                // Tapping a row stores that company in the view model and closes
                                // the list in the same click. A divider follows every row, the
                                // last one included.
                                items(list) { company ->
                                    TextButton(
                                        onClick = {
                                            viewModel.selectCompany(company)
                                            expanded = false
                                        },
                                        modifier = Modifier.fillMaxWidth(),
                                    ) {
                                        Text(company.name, modifier = Modifier.padding(vertical = 12.dp))
                                    }
                                    HorizontalDivider()
                                }
                            }
                        }
                    }
                    // This gap is only added after a non-empty list, not after the spinner, error
                    // or empty message.
                    Spacer(Modifier.height(16.dp))
                }
            }
        }

        // The card depends only on a company being selected, so it shows whatever the companies
        // state is.
        selectedCompany?.let { c ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors =
                    CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                    ),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "Branding",
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.padding(bottom = 12.dp),
                    )
                    // With a logo URL, Coil loads the image into a 96dp box; the name goes into
                    // the content description.
                    if (c.logoUrl != null) {
                        AsyncImage(
                            model = c.logoUrl,
                            contentDescription = "${c.name} logo",
                            modifier = Modifier.size(96.dp),
                            alignment = Alignment.Center,
                        )
                        Spacer(Modifier.height(8.dp))
                    } else {
                        // No logo: show the company's initial instead
                        Text(
                            text = c.name.take(1).uppercase(),
                            style = MaterialTheme.typography.headlineMedium,
                            modifier =
                                Modifier
                                    .size(64.dp)
                                    .align(Alignment.CenterHorizontally),
                            color = MaterialTheme.colorScheme.primary,
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                    Text(
                        text = c.name,
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    )
                    // A blank type hides the line, and replaceFirstChar capitalises only the first
                    // letter, so "reseller" becomes "Reseller".
                    if (c.type.isNotBlank()) {
                        Text(
                            text = c.type.replaceFirstChar { it.uppercase() },
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                        )
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }

        // The button is disabled with no selection, and the click also checks for null. The
        // callback carries no company, so the choice stays only in the view model's state.
        Button(
            onClick = { if (selectedCompany != null) onCompanySelected() },
            modifier = Modifier.fillMaxWidth(),
            enabled = selectedCompany != null,
        ) {
            Text("Continue to Login")
        }

        Spacer(Modifier.height(32.dp))
        // Italic disclaimer, always shown
        Text(
            text =
                "[MOCK DATA — DEVELOPMENT ONLY] Company list and branding are not yet " +
                    "connected to a live server API.",
            style =
                MaterialTheme.typography.bodySmall.copy(fontStyle = FontStyle.Italic),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
    }
}
