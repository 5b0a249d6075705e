/*
 * Lets a technician edit the router profile, the server address and credentials, a reseller choice
 * and a linked client account. Each section reads its current values from the stored configs and
 * writes back through view-model calls. Editable fields live in local remembered state, seeded
 * once from the stored values, so typing never touches stored config until a save button
 * builds a new RouterConfig or ServerConfig from them. Test and link actions run in the view
 * model, and their progress and results come back as flows that drive spinners, disabled buttons
 * and status text. Status strings starting with ✓ are drawn in the accent colour, and any other
 * text counts as a failure or notice.
 */
package com.lanbetor.radiomanager.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanbetor.radiomanager.data.api.RadiusApiService
import com.lanbetor.radiomanager.data.model.ServerConfig
import com.lanbetor.radiomanager.router.RouterConfig
import com.lanbetor.radiomanager.ui.MainViewModel
import kotlinx.coroutines.launch

// ═══════════════════════════════════════════════════════════════
//  SETTINGS SCREEN
// ═══════════════════════════════════════════════════════════════

@Composable
fun TechnicianSettingsPanel(
    viewModel: MainViewModel,
    onBack: () -> Unit,
    onSaveAndLogout: () -> Unit
) {
    // The saved router and server configs are read once; a missing router config gives a default
    // RouterConfig().
    val router = remember { viewModel.repository.getRouterConfig() ?: RouterConfig() }
    val savedServer = remember { viewModel.repository.getServerConfig() }
    // routerConnectionStatus and isTestingRouter are only read here; the test button below triggers the
    // work through testRouterConnection.
    val routerConnectionStatus by viewModel.routerConnectionStatus.collectAsState()
    val isTestingRouter by viewModel.isTestingRouter.collectAsState(initial = false)
    val scope = rememberCoroutineScope()

    // remember has no key, so these initial values are computed once from the stored router config
    // on the first composition, and later saves do not overwrite the fields. The replace strips
    // every occurrence of "Generic ", so a stored name "Generic Router" becomes "Router".
    var routerName by remember { mutableStateOf(router.name.replace("Generic ", "")) }
    var brand by remember { mutableStateOf(router.brandId.ifEmpty { "TP-Link" }) }
    var modelName by remember { mutableStateOf(router.modelId) }
    var host by remember { mutableStateOf(router.host.ifEmpty { "192.168.0.1" }) }
    // Port 80 is shown as an empty field, and any other port appears as its digits, for example
    // 8080 becomes "8080". Both router save paths turn an empty or non-numeric field back into 80,
    // so saving an unchanged form keeps port 80.
    var port by remember { mutableStateOf(if (router.port != 80) router.port.toString() else "") }
    var useHttps by remember { mutableStateOf(router.useHttps) }
    // The admin user falls back to "admin" when none is stored, while the password is taken as
    // stored, possibly empty.
    var adminUser by remember { mutableStateOf(if (router.adminUsername.isNotEmpty()) router.adminUsername else "admin") }
    var adminPass by remember { mutableStateOf(router.adminPassword) }

    // saving gates the enabled state of Save Settings. saved shows the ✓ Saved line and is set by
    // both server save buttons as well as Save Settings. Nothing resets saved while the screen
    // stays composed.
    var saving by remember { mutableStateOf(false) }
    var saved by remember { mutableStateOf(false) }

    // Server update state
    var serverHost by remember { mutableStateOf(savedServer.host.ifEmpty { "192.168.0.103" }) }
    var serverPort by remember { mutableStateOf(savedServer.port.toString()) }
    var serverUseHttps by remember { mutableStateOf(savedServer.useHttps) }
    var serverUser by remember { mutableStateOf("") }
    var serverPass by remember { mutableStateOf("") }
    val serverStatus by viewModel.connectionStatus.collectAsState()

    // Reseller assignment state
    var resellers by remember { mutableStateOf<List<RadiusApiService.ResellerDto>>(emptyList()) }
    // The selection is held as the reseller id; an empty string means nothing is chosen.
    var selectedResellerId by remember { mutableStateOf("") }
    var resellerExpanded by remember { mutableStateOf(false) }
    var resellerStatus by remember { mutableStateOf("") }
    var resellerLoading by remember { mutableStateOf(false) }

    // Keyed on Unit, the load runs once when the screen enters composition and is cancelled if the
    // screen leaves first. Until listResellers returns, the dropdown has no entries; a failure is
    // shown in the reseller status line.
    LaunchedEffect(Unit) {
        resellers = viewModel.repository.listResellers()
            .onFailure { resellerStatus = "Load failed: ${it.message}" }.getOrNull() ?: emptyList()
    }

    // The whole screen scrolls as one column, and navigationBarsPadding keeps the last buttons
    // clear of the system navigation bar.
    Column(
        modifier = Modifier.fillMaxSize().background(RadioCard)
            .verticalScroll(rememberScrollState()).navigationBarsPadding()
    ) {
        // ── Header ──
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().background(
                Brush.linearGradient(listOf(RadioSurface, RadioCard))
            ).padding(horizontal = 4.dp, vertical = 8.dp)
        ) {
            IconButton(onClick = onBack) { Text("←", fontSize = 20.sp, color = TextPrimary) }
            Text("Router Settings", fontSize = 18.sp, fontWeight = FontWeight.Bold,
                color = TextPrimary, modifier = Modifier.weight(1f))
        }

        // A thin divider that fades from transparent to 20% accent and back.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(
            Brush.horizontalGradient(listOf(CyanAccent.copy(alpha=0f), CyanAccent.copy(alpha=0.2f), CyanAccent.copy(alpha=0f)))
        ))

        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            Spacer(Modifier.height(14.dp))

            // ── Router Info Config ──
            Text("Router Info", fontSize = 12.sp, color = CyanAccent, fontWeight = FontWeight.Medium, letterSpacing = 0.5.sp)
            Spacer(Modifier.height(8.dp))

            RadioOutlinedField(routerName, { routerName = it }, "Router Name", "Home Gateway")

            Spacer(Modifier.height(10.dp))

            // Brand
            Spacer(Modifier.height(6.dp))
            RadioTextField(brand, { brand = it }, "Brand", "e.g. TP-Link")

            Spacer(Modifier.height(10.dp))

            // Model
            Text("Model", fontSize = 12.sp, color = TextSecondary, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(6.dp))
            RadioTextField(modelName, { modelName = it }, "Model", "e.g. Archer C6")

            Spacer(Modifier.height(16.dp))

            // ── Router Connection ──
            Text("Router Connection", fontSize = 12.sp, color = CyanAccent, fontWeight = FontWeight.Medium, letterSpacing = 0.5.sp)
            Spacer(Modifier.height(8.dp))

            Row {
                RadioOutlinedField(host, { host = it }, "IP Address", "192.168.0.1", modifier = Modifier.weight(1f))
                Spacer(Modifier.width(8.dp))
                RadioOutlinedField(port, { port = it }, "Port", "80", modifier = Modifier.width(90.dp))
            }

            Spacer(Modifier.height(10.dp))

            // Protocol
            Row(modifier = Modifier.fillMaxWidth()) {
                // Two-segment toggle: each pair is a label and the useHttps value it selects. The
                // segment whose value equals useHttps gets the highlighted background, accent
                // colour and bold text, and tapping a segment assigns its value.
                listOf("http" to false, "https" to true).forEach { (label, isHttps) ->
                    Box(
                        modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp))
                            .background(if (useHttps == isHttps) CyanAccent.copy(0.16f) else RadioCard)
                            .clickable { useHttps = isHttps }.padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) { Text(label, fontSize = 12.sp, color = if (useHttps == isHttps) CyanAccent else TextMuted, fontWeight = if (useHttps == isHttps) FontWeight.Bold else FontWeight.Normal) }
                    // The spacer follows only the http segment, so the gap sits between the two
                    // segments and not after https.
                    if (!isHttps) Spacer(Modifier.width(6.dp))
                }
            }

            Spacer(Modifier.height(10.dp))

            Row {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Username", fontSize = 12.sp, color = TextSecondary, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(6.dp))
                    RadioTextField(adminUser, { adminUser = it }, "Username", "admin")
                }
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text("Password", fontSize = 12.sp, color = TextSecondary, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(6.dp))
                    RadioTextField(adminPass, { adminPass = it }, "Password", "••••••••")
                }
            }

            // The test button below sends the current form values, not the saved config, and an
            // unparsable port becomes 80. It stays disabled while isTestingRouter is true and
            // shows a spinner instead of its label, which blocks repeat taps during a test.
            Spacer(Modifier.height(16.dp))

            // ── Test Connection Button ──
            Button(
                onClick = {
                    viewModel.testRouterConnection(brand, host, port.toIntOrNull() ?: 80, adminUser, adminPass, useHttps)
                },
                modifier = Modifier.fillMaxWidth().height(40.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CyanAccent.copy(alpha = 0.15f)),
                enabled = !isTestingRouter,
            ) {
                if (isTestingRouter) CircularProgressIndicator(Modifier.size(16.dp), CyanAccent, strokeWidth = 2.dp)
                else Text("Test Connection", color = CyanAccent, fontWeight = FontWeight.SemiBold)
            }

            // The status is hidden while empty; a ✓ prefix picks the accent colour, and anything
            // else is red.
            if (routerConnectionStatus.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text(routerConnectionStatus, fontSize = 12.sp,
                    color = if (routerConnectionStatus.startsWith("✓")) CyanAccent else RedAccent)
            }

            Spacer(Modifier.height(16.dp))

            // ── Server Config ──
            Text("Server Connection", fontSize = 12.sp, color = CyanAccent, fontWeight = FontWeight.Medium, letterSpacing = 0.5.sp)
            Spacer(Modifier.height(8.dp))

            // Server fields mirror the router ones, but in every server action below an empty or
            // non-numeric port falls back to 3000.
            Row {
                RadioOutlinedField(serverHost, { serverHost = it }, "Server IP", "192.168.0.103", modifier = Modifier.weight(1f))
                Spacer(Modifier.width(8.dp))
                RadioOutlinedField(serverPort, { serverPort = it }, "Port", "3000", modifier = Modifier.width(90.dp))
            }

            Spacer(Modifier.height(8.dp))

            // Protocol
            Row(modifier = Modifier.fillMaxWidth()) {
                // Same toggle as for the router, bound to serverUseHttps instead of useHttps.
                listOf("http" to false, "https" to true).forEach { (label, isHttps) ->
                    Box(
                        modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp))
                            .background(if (serverUseHttps == isHttps) CyanAccent.copy(0.16f) else RadioCard)
                            .clickable { serverUseHttps = isHttps }.padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) { Text(label, fontSize = 12.sp, color = if (serverUseHttps == isHttps) CyanAccent else TextMuted, fontWeight = if (serverUseHttps == isHttps) FontWeight.Bold else FontWeight.Normal) }
                    if (!isHttps) Spacer(Modifier.width(6.dp))
                }
            }

            Spacer(Modifier.height(8.dp))

            Row {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Admin User", fontSize = 11.sp, color = TextMuted)
                    RadioTextField(serverUser, { serverUser = it }, "username", "admin")
                }
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text("Admin Pass", fontSize = 11.sp, color = TextMuted)
                    RadioTextField(serverPass, { serverPass = it }, "password", "password")
                }
            }

            Spacer(Modifier.height(12.dp))

            // Test Connection sends the trimmed host, so " host " is sent as "host". Unlike the
            // router test, it is never disabled by this screen.
            Row(modifier = Modifier.fillMaxWidth()) {
                Button(
                    onClick = {
                        viewModel.testServerConnection(serverHost.trim(), serverPort.toIntOrNull() ?: 3000, serverUseHttps)
                    },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = CyanAccent.copy(alpha = 0.15f)),
                ) { Text("Test Connection", color = CyanAccent, fontWeight = FontWeight.SemiBold) }
                Spacer(Modifier.width(8.dp))
                // Save builds a ServerConfig from the edited address but copies technicianUsername
                // and technicianPassword from savedServer, so this button ignores the credential
                // fields typed above.
                Button(
                    onClick = {
                        // Keeps the stored technician credentials
                        val newConfig = ServerConfig(serverHost.trim(), serverPort.toIntOrNull() ?: 3000, serverUseHttps, savedServer.technicianUsername, savedServer.technicianPassword)
                        viewModel.saveServerConfig(newConfig)
                        saved = true
                    },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = CyanAccent),
                ) { Text("Save", color = RadioCard, fontWeight = FontWeight.Bold) }
            }

            // Save Credentials differs only in taking the credentials from serverUser and
            // serverPass. These are used as typed, untrimmed and possibly empty, and replace the
            // stored ones in the new config.
            Spacer(Modifier.height(8.dp))

            // Saves the server together with the credentials entered above
            Button(
                onClick = {
                    val newConfig = ServerConfig(serverHost.trim(), serverPort.toIntOrNull() ?: 3000, serverUseHttps, serverUser, serverPass)
                    viewModel.saveServerConfig(newConfig)
                    saved = true
                },
                modifier = Modifier.fillMaxWidth().height(40.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CyanAccent.copy(alpha = 0.15f)),
            ) { Text("Save Credentials", color = CyanAccent, fontWeight = FontWeight.SemiBold) }

            // Server status is shown in a tinted box: an accent tint for a ✓ prefix and a red tint
            // otherwise.
            if (serverStatus.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                        .background(if (serverStatus.startsWith("✓")) CyanAccent.copy(0.1f) else RedAccent.copy(0.1f))
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(serverStatus, fontSize = 12.sp,
                        color = if (serverStatus.startsWith("✓")) CyanAccent else RedAccent,
                        modifier = Modifier.weight(1f))
                }
            }

            Spacer(Modifier.height(16.dp))

            // ── Reseller ──
            Text("Reseller", fontSize = 12.sp, color = CyanAccent, fontWeight = FontWeight.Medium, letterSpacing = 0.5.sp)
            Spacer(Modifier.height(8.dp))

            // The inner box is the anchor the DropdownMenu positions itself against. Tapping it
            // opens the menu, and choosing an entry or dismissing the menu closes it.
            Box {
                Box(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                        .background(RadioSurface)
                        .clickable { resellerExpanded = true }.padding(10.dp)
                ) {
                    // Looks up the chosen id in the loaded list. If nothing is chosen, or the id
                    // is not in the list, the placeholder is shown.
                    Text(
                        resellers.firstOrNull { it.id == selectedResellerId }?.name ?: "Select reseller",
                        fontSize = 13.sp, color = TextPrimary
                    )
                }
                DropdownMenu(expanded = resellerExpanded, onDismissRequest = { resellerExpanded = false }) {
                    resellers.forEach { reseller ->
                        DropdownMenuItem(
                            text = { Text(reseller.name) },
                            onClick = {
                                selectedResellerId = reseller.id
                                resellerExpanded = false
                            }
                        )
                    }
                }
            }

            Spacer(Modifier.height(8.dp))

            // Save Reseller sets the loading flag and a "Saving..." notice before launching, then
            // replaces the notice with the outcome of setReseller. With no selection, the
            // empty id is passed. The button is disabled and shows a spinner while loading.
            Button(
                onClick = {
                    resellerLoading = true
                    resellerStatus = "Saving..."
                    scope.launch {
                        // The coroutine runs in the screen's remembered scope, so leaving the
                        // screen cancels it before the status and loading flag are updated.
                        resellerStatus = viewModel.repository.setReseller(selectedResellerId).fold({ "✓ Reseller saved" }, { "Save failed: ${it.message}" })
                        resellerLoading = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(40.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CyanAccent.copy(alpha = 0.15f)),
                enabled = !resellerLoading,
            ) {
                if (resellerLoading) CircularProgressIndicator(Modifier.size(16.dp), CyanAccent, strokeWidth = 2.dp)
                else Text("Save Reseller", color = CyanAccent, fontWeight = FontWeight.SemiBold)
            }

            // Reseller messages without a ✓ prefix, including "Saving...", use the muted colour
            // rather than red.
            if (resellerStatus.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text(resellerStatus, fontSize = 12.sp,
                    color = if (resellerStatus.startsWith("✓")) CyanAccent else TextMuted)
            }

            Spacer(Modifier.height(16.dp))

            // ── Client Account ──
            var clientUser by remember { mutableStateOf("") }
            // These remembered values sit inside the Column but at a fixed call position, so they
            // persist across recompositions like the state declared at the top.
            var clientPass by remember { mutableStateOf("") }
            // The link button below is disabled and shows a spinner while isLinkingClient is true.
            // Its outcome appears through clientLinkStatus with the same ✓ colour rule as the
            // other sections.
            val clientLinkStatus by viewModel.clientLinkStatus.collectAsState(initial = "")
            val isLinkingClient by viewModel.isLinkingClient.collectAsState(initial = false)

            Text("Client Account", fontSize = 12.sp, color = CyanAccent, fontWeight = FontWeight.Medium, letterSpacing = 0.5.sp)
            Spacer(Modifier.height(8.dp))

            Row {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Client User", fontSize = 11.sp, color = TextMuted)
                    RadioTextField(clientUser, { clientUser = it }, "username", "client")
                }
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text("Client Pass", fontSize = 11.sp, color = TextMuted)
                    RadioTextField(clientPass, { clientPass = it }, "password", "password")
                }
            }

            // The user name is trimmed before sending, but the password is passed exactly as
            // typed.
            Spacer(Modifier.height(8.dp))

            Button(
                onClick = {
                    viewModel.linkClientAccount(clientUser.trim(), clientPass)
                },
                modifier = Modifier.fillMaxWidth().height(40.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CyanAccent.copy(alpha = 0.15f)),
                enabled = !isLinkingClient,
            ) {
                if (isLinkingClient) CircularProgressIndicator(Modifier.size(16.dp), CyanAccent, strokeWidth = 2.dp)
                else Text("Link Account", color = CyanAccent, fontWeight = FontWeight.SemiBold)
            }

            if (clientLinkStatus.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text(clientLinkStatus, fontSize = 12.sp,
                    color = if (clientLinkStatus.startsWith("✓")) CyanAccent else RedAccent)
            }

            Spacer(Modifier.height(12.dp))

            // Whether the app may use cellular data
            val cellAllowed by viewModel.cellAccessAllowed.collectAsState()
            // This is a read-only indicator. It shows "not allowed" until cellAllowed delivers a
            // value, and nothing on this screen changes it.
            Text(if (cellAllowed) "Cellular data: allowed" else "Cellular data: not allowed",
                fontSize = 12.sp, color = if (cellAllowed) CyanAccent else TextMuted)

            // Save Settings writes a RouterConfig built from the form straight through
            // viewModel.repository, not through a view-model method. An empty or non-numeric port
            // becomes 80, so "abc" saves as 80. saving is set and cleared within the same click,
            // and saved turns on the confirmation below.
            Spacer(Modifier.height(20.dp))

            // ── Save Settings ──
            Button(
                onClick = {
                    saving = true
                    val config = RouterConfig(name = routerName, brandId = brand, modelId = modelName, host = host, port = port.toIntOrNull() ?: 80,
                        useHttps = useHttps, adminUsername = adminUser, adminPassword = adminPass)
                    viewModel.repository.saveRouterConfig(config)
                    saved = true
                    saving = false
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CyanAccent),
                enabled = !saving,
            ) { Text("Save Settings", color = RadioCard, fontWeight = FontWeight.Bold, fontSize = 15.sp) }

            if (saved) {
                Spacer(Modifier.height(6.dp))
                Text("✓ Saved", fontSize = 12.sp, color = CyanAccent)
            }

            // Save & Logout builds the same RouterConfig and calls saveRouterConfig before
            // onSaveAndLogout, so the callback runs only after that call returns. It does not set
            // saved, and the server and reseller fields are not saved here.
            Spacer(Modifier.height(10.dp))

            // ── Save & Logout ──
            Button(
                onClick = {
                    val config = RouterConfig(name = routerName, brandId = brand, modelId = modelName, host = host, port = port.toIntOrNull() ?: 80,
                        useHttps = useHttps, adminUsername = adminUser, adminPassword = adminPass)
                    viewModel.repository.saveRouterConfig(config)
                    onSaveAndLogout()
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CyanAccent.copy(alpha = 0.15f)),
            ) { Text("Save & Logout", color = CyanAccent, fontWeight = FontWeight.Bold, fontSize = 15.sp) }

            Spacer(Modifier.height(32.dp))
        }
    }
}

// Colours of this dark panel.
val RadioCard = Color(0xFF101820)
val RadioSurface = Color(0xFF1B2733)
val CyanAccent = Color(0xFF22D3EE)
val TextPrimary = Color(0xFFF1F5F9)
val TextSecondary = Color(0xFFB6C2CF)
val TextMuted = Color(0xFF7D8B99)
val RedAccent = Color(0xFFF87171)

/** A single-line field in the panel's colours, labelled above by the caller. */
@Composable
fun RadioTextField(value: String, onValueChange: (String) -> Unit, label: String, placeholder: String, modifier: Modifier = Modifier) =
    RadioOutlinedField(value, onValueChange, label, placeholder, modifier)

/** A single-line outlined field in the panel's colours, with its label and placeholder. */
@Composable
fun RadioOutlinedField(value: String, onValueChange: (String) -> Unit, label: String, placeholder: String, modifier: Modifier = Modifier) =
    OutlinedTextField(
        value, onValueChange, modifier.fillMaxWidth(), singleLine = true,
        label = { Text(label, color = TextSecondary) }, placeholder = { Text(placeholder, color = TextMuted) },
        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary,
            focusedBorderColor = CyanAccent, unfocusedBorderColor = TextMuted, cursorColor = CyanAccent),
    )
