/*
 * Builds the technician setup screen, where a single scrolling column edits four separate things:
 * the reseller assigned to the account, the backend server address, the technician and client
 * server logins, and the router connection. The router and server fields are seeded once from
 * repository snapshots taken on first composition. After that they live only in local Compose
 * state until a save button hands them to the view model. Connection tests, client linking and
 * cell access are driven by view-model flows collected here, so their status text and spinners
 * follow the view model rather than local flags. The reseller list is loaded once in a launched
 * effect, and the reseller save runs in a coroutine tied to this screen's composition.
 */
package com.lanbetor.radiomanager.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lanbetor.radiomanager.data.api.RadiusApiService
import com.lanbetor.radiomanager.router.RouterConfig
import com.lanbetor.radiomanager.ui.MainViewModel
import kotlinx.coroutines.launch

/**
 * Composable entry point. onSaveAndLogout defaults to onBack, so a caller that passes only onBack
 * gets the same navigation from Save & Log Out as from Back, after the router config has been
 * saved.
 */
@Composable
fun TechnicianSettingsScreen(
    viewModel: MainViewModel,
    onBack: () -> Unit,
    onSaveAndLogout: () -> Unit = onBack
) {
    // Read once and kept across recompositions, so saves made from this screen do not refresh this
    // snapshot; a null result leaves every router field at the defaults below.
    val existing = remember { viewModel.repository.getRouterConfig() }
    var routerName by remember { mutableStateOf(existing?.name ?: "") }
    // A blank or whitespace-only stored brand is treated like a missing one: for example, a
    // brandId of " " starts the picker on MikroTik.
    var brand by remember { mutableStateOf(existing?.brandId?.takeIf { it.isNotBlank() } ?: "MikroTik") }
    var modelName by remember { mutableStateOf(existing?.modelId ?: "") }
    var host by remember { mutableStateOf(existing?.host ?: "") }
    // Kept as text so the field can hold partial input; with no saved config it starts as "80". It
    // is parsed back to Int only when testing or saving.
    var port by remember { mutableStateOf((existing?.port ?: 80).toString()) }
    var useHttps by remember { mutableStateOf(existing?.useHttps ?: false) }
    var adminUser by remember { mutableStateOf(existing?.adminUsername ?: "") }
    var adminPass by remember { mutableStateOf(existing?.adminPassword ?: "") }
    // saving drives the spinner and the disabled state of the router save button; saved reveals
    // the confirmation text and is never reset while the screen stays composed.
    var saving by remember { mutableStateOf(false) }
    var saved by remember { mutableStateOf(false) }

    // The router test status and progress come from the view model, so the button text and spinner
    // follow whatever the view model publishes, not anything this screen sets.
    val routerConnectionStatus by viewModel.routerConnectionStatus.collectAsState()
    val isTestingRouter by viewModel.isTestingRouter.collectAsState()

    // ===== SERVER SETTINGS =====
    val savedServer = remember { viewModel.repository.getServerConfig() }
    // A stored blank host falls back to the built-in default address, so the field is never empty
    // on first show unless the technician clears it.
    var serverHost by remember { mutableStateOf(savedServer.host.ifBlank { "203.0.113.10" }) }
    var serverPort by remember {
        // A non-positive stored port, such as 0 from an unset config, is shown as "3000", the same
        // default used when the port text fails to parse.
        mutableStateOf(if (savedServer.port > 0) savedServer.port.toString() else "3000")
    }
    var serverUseHttps by remember { mutableStateOf(savedServer.useHttps) }
    var serverUser by remember { mutableStateOf(savedServer.technicianUsername) }
    // The technician password always starts empty and is never prefilled from storage, so Save
    // Technician Access stays disabled until it is typed again.
    var serverPass by remember { mutableStateOf("") }
    val serverStatus by viewModel.connectionStatus.collectAsState()
    // The server test is treated as running only while the shared connection status text exactly
    // equals this literal; any other status re-enables the test button.
    val isTestingServer = serverStatus == "Testing\u2026"

    // ===== BRAND SELECTION =====
    val brands = listOf("MikroTik", "TP-Link", "Tenda", "Mercusys", "Reyee", "Generic")
    // Toggled by the brand field's trailing button and cleared when a brand is picked.
    var expanded by remember { mutableStateOf(false) }

    // ===== RESELLER (company) =====
    var resellers by remember { mutableStateOf<List<RadiusApiService.ResellerDto>>(emptyList()) }
    // Holds only the reseller id; the matching DTO is looked up in resellers on each
    // recomposition, so it can be set before the list has arrived.
    var selectedResellerId by remember { mutableStateOf<String?>(null) }
    var resellerExpanded by remember { mutableStateOf(false) }
    var resellerStatus by remember { mutableStateOf("") }
    // Shared by the initial list load and the save coroutine; while true the field shows the
    // loading text and Save Reseller is disabled.
    var resellerLoading by remember { mutableStateOf(false) }

    // Scope bound to this composable; coroutines launched from it are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()

    // Load the reseller list and preselect the account's current company.
    LaunchedEffect(Unit) {
        // Set before the repository calls and cleared after runCatching, so the loading flag ends
        // false even when a call throws.
        resellerLoading = true
        // A failure of either call, thrown or returned, is shown in the status line below. If
        // listResellers fails, the list stays empty and the selection is not touched.
        runCatching {
            resellers = viewModel.repository.listResellers().getOrThrow()
            val acct = viewModel.repository.getAccount().getOrThrow()
            // Preselects the account's company; if that id is absent from the list, the field
            // below still shows "Select reseller" while Save stays enabled.
            selectedResellerId = acct.companyId
        }.onFailure { resellerStatus = "Load failed: ${it.message}" }
        resellerLoading = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            "Technician Setup",
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        Text(
            "Router configuration (technician only)",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 24.dp)
        )
        Text(
            "Technician settings may be locked by the server on a customer's device.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        Text(
            "Reseller / Company (from server)",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        Text(
            "Select the reseller for this customer. Name and icon come from the server reseller list.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        // Recomputed each recomposition, and null when nothing is selected or the id does not
        // match any loaded reseller.
        val selectedReseller = resellers.firstOrNull { it.id == selectedResellerId }
        // The safe-call chain makes this false for a null reseller as well as for a null or blank
        // logo, so the image renders only for a selected reseller with a logo URL.
        if (!selectedReseller?.logoUrl.isNullOrBlank()) {
            AsyncImage(
                model = selectedReseller!!.logoUrl,
                contentDescription = selectedReseller.name,
                modifier = Modifier.size(96.dp).padding(bottom = 8.dp),
                contentScale = ContentScale.Fit
            )
        }
        // Read-only display; selection happens only through the expandable card below. It shows
        // "name (username)" once a match exists, otherwise the loading or prompt text.
        OutlinedTextField(
            value = selectedReseller?.let { "${it.name} (${it.username})" }
                ?: if (resellerLoading) "Loading..." else "Select reseller",
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            label = { Text("Reseller") },
            trailingIcon = {
                TextButton(onClick = { resellerExpanded = !resellerExpanded }) {
                    // The trailing glyph reflects the open or closed state and flips with
                    // resellerExpanded.
                    Text(if (resellerExpanded) "\u25B2" else "\u25BC")
                }
            }
        )
        if (resellerExpanded) {
            Card(modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) {
                Column(modifier = Modifier.padding(8.dp)) {
                    // The empty notice and the forEach cover both cases, so an empty list shows
                    // only the notice and a non-empty list shows one button per reseller.
                    if (resellers.isEmpty()) {
                        Text(
                            "No resellers found",
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Picking a reseller only changes the local selection and closes the card;
                    // nothing is sent until Save Reseller is pressed.
                    resellers.forEach { r ->
                        TextButton(
                            onClick = {
                                selectedResellerId = r.id
                                resellerExpanded = false
                            },
                            modifier = Modifier.fillMaxWidth().padding(vertical = 0.dp)
                        ) {
                            Text("${r.name} (${r.username})")
                        }
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Captures selectedResellerId into a local val first, so the launched coroutine sends the
        // id chosen at tap time even if the selection changes while it runs.
        Button(
            onClick = {
                val id = selectedResellerId
                if (id != null) {
                    scope.launch {
                        resellerLoading = true
                        // The Result from setReseller sets the status text; failures carry the
                        // exception message after the "Save failed" prefix that the colour check
                        // below relies on.
                        viewModel.repository.setReseller(id)
                            .onSuccess { resellerStatus = "Reseller saved" }
                            .onFailure { resellerStatus = "Save failed: ${it.message}" }
                        // Cleared after either outcome, which re-enables the button; if the scope
                        // is cancelled mid-call, this line is not reached.
                        resellerLoading = false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !resellerLoading && selectedResellerId != null
        ) {
            Text("Save Reseller")
        }
        // Hidden until the load fails or a reseller save has finished; then it keeps the last outcome.
        if (resellerStatus.isNotBlank()) {
            Text(
                resellerStatus,
                style = MaterialTheme.typography.bodySmall,
                color = if (resellerStatus.contains("failed")) MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.primary,
                modifier = Modifier.padding(top = 4.dp, bottom = 8.dp)
            )
        }
        Spacer(modifier = Modifier.height(16.dp))

        Text(
            "Server Settings (ISP Backend)",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        // Edits only local text; the host is trimmed when it is passed to the test and save calls.
        OutlinedTextField(
            value = serverHost,
            onValueChange = { serverHost = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Server Host / IP") },
            placeholder = { Text("e.g. 203.0.113.10") }
        )
        Spacer(modifier = Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth()) {
            OutlinedTextField(
                value = serverPort,
                onValueChange = { serverPort = it },
                modifier = Modifier.weight(1f).padding(end = 8.dp),
                label = { Text("Port") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            // Local HTTPS flag for the backend, separate from the router's useHttps switch further
            // down.
            Switch(checked = serverUseHttps, onCheckedChange = { serverUseHttps = it })
            Text(
                "Secure (HTTPS)",
                modifier = Modifier.padding(start = 8.dp).align(Alignment.CenterVertically)
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Server Connection", style = MaterialTheme.typography.bodyMedium)
            // Only the exact text "Connected" is coloured primary; every other status, including
            // the testing text, uses the error colour.
            Text(
                serverStatus,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = if (serverStatus == "Connected") MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.error
                )
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Non-numeric port text falls back to 3000, for example "30a0" is tested as 3000. The
        // button needs a non-blank host and port and no test in progress.
        Button(
            onClick = {
                viewModel.testServerConnection(
                    serverHost.trim(),
                    serverPort.toIntOrNull() ?: 3000,
                    serverUseHttps
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isTestingServer && serverHost.isNotBlank() && serverPort.isNotBlank()
        ) {
            if (isTestingServer) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp))
                Text(" Testing\u2026")
            } else {
                Text("Test Server Connection")
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Builds on the first-composition snapshot with copy, so only host, port and HTTPS change;
        // the technician username and any other stored fields are written back as they were when
        // the screen opened. A blank port is allowed here and saves as 3000.
        Button(
            onClick = {
                viewModel.saveServerConfig(
                    savedServer.copy(
                        host = serverHost.trim(),
                        port = serverPort.toIntOrNull() ?: 3000,
                        useHttps = serverUseHttps
                    )
                )
                saved = true
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = serverHost.isNotBlank()
        ) {
            Text("Save Server Settings")
        }
        Spacer(modifier = Modifier.height(24.dp))

        Text(
            "Technician Access",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        Text(
            "This is the tech login asked for when the wireless icon is tapped. It is NOT the client account login and NOT the router password below.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        // This username is saved only through Save Technician Access, not through Save Server
        // Settings.
        OutlinedTextField(
            value = serverUser,
            onValueChange = { serverUser = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Technician Username") }
        )
        Spacer(modifier = Modifier.height(12.dp))
        // PasswordField arguments are positional: the value, a change callback writing serverPass,
        // the label and the modifier.
        PasswordField(
            serverPass,
            { serverPass = it },
            "Technician Password",
            Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Sends the current server address fields together with the credentials, so a server edit
        // saved here does not need a separate Save Server Settings press.
        Button(
            onClick = {
                viewModel.saveTechnicianAccess(
                    serverHost.trim(),
                    serverPort.toIntOrNull() ?: 3000,
                    serverUseHttps,
                    serverUser.trim(),
                    serverPass
                )
                saved = true
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = serverUser.isNotBlank() && serverPass.isNotBlank()
        ) {
            Text("Save Technician Access")
        }
        Spacer(modifier = Modifier.height(24.dp))

        // ===== CLIENT ACCOUNT LINK =====
        var clientUser by remember { mutableStateOf("") }
        var clientPass by remember { mutableStateOf("") }
        // Link status and progress come from the view model; the local fields only supply the
        // credentials.
        val clientLinkStatus by viewModel.clientLinkStatus.collectAsState()
        val isLinkingClient by viewModel.isLinkingClient.collectAsState()

        Text(
            "Client Account Link",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        Text(
            "Enter the CLIENT's server username/password here once. The app then pulls the client's live account, balance, payment status, tickets and reminders from the server (GET /api/v1/client/status). This is separate from Technician Access above.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        // Coloured primary only when the view model's status begins with "Linked".
        Text(
            "Status: $clientLinkStatus",
            style = MaterialTheme.typography.bodyMedium,
            color = if (clientLinkStatus.startsWith("Linked")) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        OutlinedTextField(
            value = clientUser,
            onValueChange = { clientUser = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Client Username") }
        )
        Spacer(modifier = Modifier.height(12.dp))
        PasswordField(
            clientPass,
            { clientPass = it },
            "Client Password",
            Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The username is trimmed but the password is sent as typed; the button stays disabled
        // while a link attempt reported by the view model is running.
        Button(
            onClick = { viewModel.linkClientAccount(clientUser.trim(), clientPass) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLinkingClient && clientUser.isNotBlank() && clientPass.isNotBlank()
        ) {
            if (isLinkingClient) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp))
                Text(" Linking\u2026")
            } else {
                Text("Link Client Account to Server")
            }
        }
        Spacer(modifier = Modifier.height(16.dp))

        // The switch is driven only by this flow, so a toggle shows its new position once the view
        // model publishes the value it was given.
        val cellAllowed by viewModel.cellAccessAllowed.collectAsState()
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Cell Phone Access",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    if (cellAllowed) "Allow client to access setup page \u2014 ON"
                    else "Allow client to access setup page \u2014 OFF (locked)",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Each change goes straight to the view model; there is no local copy and no separate
            // save step for this setting.
            Switch(checked = cellAllowed, onCheckedChange = { viewModel.setCellAccessAllowed(it) })
        }
        Spacer(modifier = Modifier.height(24.dp))

        // ===== ROUTER SETTINGS =====
        Text(
            "Router Settings",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        OutlinedTextField(
            value = routerName,
            onValueChange = { routerName = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Router Name") }
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Brand picker: a read-only field plus an optional list, with the choice held in the local
        // brand state.
        Column {
            Text(
                "Router Manufacturer",
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            OutlinedTextField(
                value = brand,
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                label = { Text("Brand") },
                trailingIcon = {
                    TextButton(onClick = { expanded = !expanded }) {
                        Text(if (expanded) "\u25B2" else "\u25BC")
                    }
                }
            )
            if (expanded) {
                // The height is capped at five 56dp rows: with six brands, minOf(6, 5) * 56 gives
                // 280dp, so the last brand is reached by scrolling.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height((minOf(brands.size, 5) * 56).dp)
                ) {
                    // Choosing a brand closes the list; it does not clear the admin username even
                    // when switching to a password-only brand.
                    items(brands) { b ->
                        TextButton(
                            onClick = {
                                brand = b
                                expanded = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(b)
                        }
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(
            value = modelName,
            onValueChange = { modelName = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Model") }
        )
        Spacer(modifier = Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth()) {
            OutlinedTextField(
                value = host,
                onValueChange = { host = it },
                modifier = Modifier.weight(2f).padding(end = 8.dp),
                label = { Text("Router IP / Host") }
            )
            // Non-numeric router port text, such as "8o", is sent as 80 by the test and save calls
            // below; a negative number such as "-1" parses and is passed on unchanged.
            OutlinedTextField(
                value = port,
                onValueChange = { port = it },
                modifier = Modifier.weight(1f).padding(start = 8.dp),
                label = { Text("Port") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Switch(checked = useHttps, onCheckedChange = { useHttps = it })
            Text("Use HTTPS", modifier = Modifier.padding(start = 8.dp))
        }
        Spacer(modifier = Modifier.height(12.dp))

        // These brands log in with a password only.
        val passwordOnlyBrand = brand.equals("Reyee", ignoreCase = true) ||
            brand.equals("Mercusys", ignoreCase = true)
        // For password-only brands the username field is hidden, but adminUser keeps any earlier
        // value and is still passed, trimmed, to the test and save calls.
        if (!passwordOnlyBrand) {
            OutlinedTextField(
                value = adminUser,
                onValueChange = { adminUser = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Router Admin Username") }
            )
            Spacer(modifier = Modifier.height(12.dp))
        } else {
            Text(
                "Reyee/Mercusys: password only \u2014 no username needed (defaults to admin).",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 8.dp)
            )
        }
        // Always shown, since every brand in the list needs a router password.
        PasswordField(
            adminPass,
            { adminPass = it },
            "Router Admin Password",
            Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(20.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Router Connection", style = MaterialTheme.typography.bodyMedium)
            // Only the exact text "Connected" counts as connected for the colour; any other status
            // is shown in the error colour.
            val isConnected = routerConnectionStatus == "Connected"
            Text(
                routerConnectionStatus,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = if (isConnected) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.error
                )
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            if (isTestingRouter) "Testing router connection\u2026"
            else "Tap Test Router Connection to verify the app can reach your router.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The raw brand string is passed along with the fields. The button needs a host, a
        // password and, unless the brand is password-only, a username. For example, Reyee with a
        // blank username is enabled, while MikroTik with a blank username is not.
        Button(
            onClick = {
                viewModel.testRouterConnection(
                    brand,
                    host.trim(),
                    port.toIntOrNull() ?: 80,
                    adminUser.trim(),
                    adminPass,
                    useHttps
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isTestingRouter && host.isNotBlank() && adminPass.isNotBlank() &&
                (passwordOnlyBrand || adminUser.isNotBlank())
        ) {
            if (isTestingRouter) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp))
                Text(" Testing\u2026")
            } else {
                Text("Test Router Connection")
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            "Router administrator credentials are stored encrypted on this device only. They are never sent to the customer application and never logged.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 16.dp)
        )
        // Saves the trimmed fields as one RouterConfig, with the port falling back to 80. Only a
        // non-blank host is required, so an empty password or username is saved as given.
        Button(
            onClick = {
                saving = true
                viewModel.saveRouterConfig(
                    RouterConfig(
                        name = routerName.trim(),
                        brandId = brand,
                        modelId = modelName.trim(),
                        host = host.trim(),
                        port = port.toIntOrNull() ?: 80,
                        useHttps = useHttps,
                        adminUsername = adminUser.trim(),
                        adminPassword = adminPass
                    )
                )
                saving = false
                saved = true
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !saving && host.isNotBlank()
        ) {
            if (saving) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp))
                Text(" Saving\u2026")
            } else {
                Text("Save Router Configuration")
            }
        }
        // Shown after any of the three save actions that set saved: server settings, technician
        // access or router configuration.
        if (saved) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                "Router configuration saved to encrypted storage on this device.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Builds the same RouterConfig as the save button above and then calls onSaveAndLogout. It
        // is always enabled, so a blank host is saved too.
        Button(
            onClick = {
                viewModel.saveRouterConfig(
                    RouterConfig(
                        name = routerName.trim(),
                        brandId = brand,
                        modelId = modelName.trim(),
                        host = host.trim(),
                        port = port.toIntOrNull() ?: 80,
                        useHttps = useHttps,
                        adminUsername = adminUser.trim(),
                        adminPassword = adminPass
                    )
                )
                onSaveAndLogout()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = true
        ) {
            Text("Save & Log Out")
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Leaves without saving; unsaved edits are lost because they exist only in this
        // composable's remembered state.
        TextButton(onClick = onBack) {
            Text("Back")
        }
        Spacer(modifier = Modifier.height(16.dp))
        // A fixed notice shown at the end of the column.
        Text(
            "[MOCK DATA \u2014 DEVELOPMENT ONLY] Router adapters are structural placeholders not verified against real MikroTik / TP-Link / Tenda / Mercusys hardware.",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = MaterialTheme.typography.bodySmall.copy(fontStyle = FontStyle.Italic),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
