/*
 * The customer's home: account with the company logo, payment status and the suspension notice,
 * invoices, tickets with a create form, reminders and the guest Wi-Fi change form. Everything is
 * loaded once when the screen opens, and the push token is synced then too.
 */
package com.lanbetor.radiomanager.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lanbetor.radiomanager.R
import com.lanbetor.radiomanager.data.model.UiState
import com.lanbetor.radiomanager.ui.MainViewModel
import java.util.Locale

/**
 * Each flow below is collected as Compose state, so any change in the view model recomposes the
 * parts of the page that read it.
 */
@Composable
fun CustomerDashboardScreen(
    viewModel: MainViewModel,
    onLogout: () -> Unit,
    onTechMode: () -> Unit,
) {
    val context = LocalContext.current
    val account by viewModel.account.collectAsState()
    val payment by viewModel.paymentStatus.collectAsState()
    val suspensionVisible by viewModel.suspensionVisible.collectAsState()
    val invoices by viewModel.invoices.collectAsState()
    val tickets by viewModel.tickets.collectAsState()
    val reminders by viewModel.reminders.collectAsState()
    val ticketMessage by viewModel.ticketMessage.collectAsState()
    val guestWifiMessage by viewModel.guestWifiMessage.collectAsState()
    val isChangingGuestWifi by viewModel.isChangingGuestWifi.collectAsState()

    // Keyed on Unit, so the loads and the push-token sync run when the screen enters composition,
    // not on each recomposition. Leaving the screen and coming back runs them again.
    LaunchedEffect(Unit) {
        viewModel.loadAccount(); viewModel.loadPaymentStatus(); viewModel.loadInvoices()
        viewModel.loadTickets(); viewModel.loadReminders()
        // The Android context is passed on because the token sync needs it; the loads do not.
        viewModel.syncPushToken(context)
    }

    // verticalScroll is needed because the sections together can be taller than the screen.
    Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
        // ===== ACCOUNT =====
        when (val state = account) {
            is UiState.Loading -> CircularProgressIndicator()
            is UiState.Error -> Text("Could not load account: ${state.exception.message}", color = MaterialTheme.colorScheme.error)
            is UiState.Success -> {
                val a = state.data
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The same bundled drawable serves as placeholder, error and fallback, so a
                    // null URL or a failed download still shows a logo.
                    AsyncImage(
                        model = a.companyLogoUrl,
                        contentDescription = "Company logo",
                        placeholder = painterResource(R.drawable.company_logo),
                        error = painterResource(R.drawable.company_logo),
                        fallback = painterResource(R.drawable.company_logo),
                        modifier = Modifier.size(48.dp),
                    )
                    Column(modifier = Modifier.padding(start = 12.dp)) {
                        // A blank company name is shown as "Your provider".
                        Text(a.companyName.ifBlank { "Your provider" }, style = MaterialTheme.typography.titleLarge)
                        Text("Account: ${a.username}", style = MaterialTheme.typography.bodyMedium)
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text("Status: ${a.accountStatus}")
                a.planName?.let { Text("Plan: $it") }
                Text("Balance: ${money(a.balance)}")
                a.connectionStatus?.let { Text("Connection: $it") }
                a.guestSsid?.let { Text("Guest Wi-Fi: $it") }
                a.warningMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
        // hasLiveClientToken() is read directly rather than collected as state, so this note
        // changes only when something else recomposes the screen.
        if (!viewModel.repository.hasLiveClientToken()) {
            Text(
                "Sample data: no client account is linked to this device.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        // ===== PAYMENT =====
        Section("Payment") {
            Loaded(payment, "payment status") { p ->
                Text(if (p.isPaid) "Paid up" else "Amount due: ${money(p.amountDue)}", fontWeight = FontWeight.Bold)
                p.dueDate?.let { Text("Due: $it") }
            }
            // The suspension flag comes from its own flow. Its text comes from the payment state
            // only when that state is Success and has a message; otherwise the default wording is
            // shown.
            if (suspensionVisible) {
                val message = (payment as? UiState.Success)?.data?.suspensionMessage
                Card(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                    Text(
                        "Service suspended. " + (message ?: "Please pay your account to restore it."),
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(12.dp),
                    )
                }
            }
        }

        // ===== INVOICES =====
        Section("Invoices") {
            // For example, id "42", amount 150.0, status "unpaid" and no due date give "42: R
            // 150.00 — unpaid".
            Loaded(invoices, "invoices") { list ->
                if (list.isEmpty()) Text("No invoices")
                else list.forEach { Text("${it.id}: ${money(it.amount)} — ${it.status}${it.dueDate?.let { d -> " (due $d)" } ?: ""}") }
            }
        }

        // ===== TICKETS =====
        Section("Support tickets") {
            Loaded(tickets, "tickets") { list ->
                if (list.isEmpty()) Text("No tickets")
                else list.forEach { Text("${it.subject} — ${it.status}") }
            }
            // Remembered inside the section, so the typed text survives recomposition and
            // scrolling while the screen stays in composition.
            var subject by remember { mutableStateOf("") }
            var description by remember { mutableStateOf("") }
            OutlinedTextField(subject, { subject = it }, Modifier.fillMaxWidth(), label = { Text("Subject") })
            OutlinedTextField(description, { description = it }, Modifier.fillMaxWidth(), label = { Text("Description") })
            // The fields are cleared as soon as the request is handed off, whatever its outcome;
            // the outcome appears later through ticketMessage.
            Button(
                onClick = { viewModel.createTicket(subject.trim(), description.trim()); subject = ""; description = "" },
                enabled = subject.isNotBlank() && description.isNotBlank(),
                modifier = Modifier.padding(top = 8.dp),
            ) { Text("Create Ticket") }
            ticketMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }

        // ===== REMINDERS =====
        Section("Reminders") {
            // Reminders are a plain list rather than a UiState, so this section shows no spinner
            // or error, only the list or "No reminders".
            if (reminders.isEmpty()) Text("No reminders")
            else reminders.forEach { Text(it.message) }
        }

        // ===== GUEST WI-FI =====
        Section("Guest Wi-Fi") {
            // Unlike the ticket form, these fields are not trimmed before sending and not cleared
            // after it.
            var ssid by remember { mutableStateOf("") }
            var password by remember { mutableStateOf("") }
            OutlinedTextField(ssid, { ssid = it }, Modifier.fillMaxWidth(), label = { Text("New guest SSID") })
            PasswordField(password, { password = it }, "New guest password", Modifier.fillMaxWidth())
            // Disabled while a change is running, so the button cannot send a second request until
            // isChangingGuestWifi turns false.
            Button(
                onClick = { viewModel.changeGuestWifi(ssid, password) },
                enabled = !isChangingGuestWifi && ssid.isNotBlank() && password.isNotBlank(),
                modifier = Modifier.padding(top = 8.dp),
            ) { Text("Change Guest Wi-Fi") }
            guestWifiMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }

        Spacer(Modifier.height(24.dp))
        TextButton(onClick = onTechMode) { Text("Technician Mode") }
        TextButton(onClick = onLogout) { Text("Log Out") }
    }
}

/**
 * Adds 20 dp above each section's title so the sections stay apart in the scrolling column.
 */
@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    Spacer(Modifier.height(20.dp))
    Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 6.dp))
    content()
}

/** A spinner while loading, "Could not load <what>" on failure, else the content with the data. */
@Composable
private fun <T> Loaded(state: UiState<T>, what: String, content: @Composable (T) -> Unit) {
    // Unlike the account block, the error text leaves out the exception's message.
    when (state) {
        is UiState.Loading -> CircularProgressIndicator()
        is UiState.Error -> Text("Could not load $what", color = MaterialTheme.colorScheme.error)
        is UiState.Success -> content(state.data)
    }
}

/**
 * Locale.US fixes the decimal point and two places: 1234.5 gives "R 1234.50", and -20.0 gives "R
 * -20.00".
 */
private fun money(amount: Double): String = String.format(Locale.US, "R %.2f", amount)
