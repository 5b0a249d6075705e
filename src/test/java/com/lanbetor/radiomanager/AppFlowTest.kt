/*
 * Drives the app from MainActivity through its screens, finding nodes by their visible text,
 * against the backend that BackendRule starts on a local port. Rule order matters: BackendRule
 * (order 0) installs the key-store provider and starts the backend before the compose rule (order
 * 1) launches the activity. pointAtBackend and logIn are the shared paths. The setup screen is
 * pointed at the backend and its connection confirmed before any login is tried. Checks wait for
 * text with waitForText instead of asserting at once, because results arrive after work on other
 * threads.
 */
package com.lanbetor.radiomanager

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.lanbetor.radiomanager.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app from its own start: MainActivity and the root composable's routing. */
@RunWith(RobolectricTestRunner::class)
class AppFlowTest {
    @get:Rule(order = 0)
    val stubs = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val backend get() = stubs.backend

    /**
     * Matches only nodes with a set-text action whose text includes the label. A button or heading
     * with the same words is not picked.
     */
    private fun AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.field(label: String) =
        onNode(hasSetTextAction() and hasText(label))

    /**
     * Polls for up to 15 000 ms for any node containing the text as a substring. Past that,
     * waitUntil throws and the test fails.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun pointAtBackend() {
        compose.field("Server IP / Host").performTextReplacement("127.0.0.1")
        compose.field("Port").performTextReplacement(backend.port.toString())
        // The button is scrolled into view before the click. Waiting for Connected makes every
        // later step start with a confirmed server.
        compose.onNodeWithText("Test Connection").performScrollTo().performClick()
        waitForText("Connected")
    }

    private fun logIn(username: String, password: String) {
        pointAtBackend()
        // The login screen is reached from setup through this button, so every logIn first goes
        // through pointAtBackend.
        compose.onNodeWithText("Back to Login").performScrollTo().performClick()
        compose.field("Username").performTextInput(username)
        compose.field("Password").performTextInput(password)
        compose.onNodeWithText("Log In").performClick()
    }

    @Test
    fun firstLaunchShowsSetupWhereServerIsTestedAndSaved() {
        compose.onNodeWithText("Server Connection Setup").assertExists()
        pointAtBackend()
        compose.field("Technician Username").performTextInput("tech")
        compose.field("Technician Password").performTextInput("tech123")
        compose.onNodeWithText("Save & Continue").performScrollTo().performClick()
        // No client is linked yet, so the customer side shows the cell-access lock.
        waitForText("Access not allowed")
    }

    @Test
    fun customerLoginOpensDashboardWithLiveData() {
        logIn("customer", "customer123")
        waitForText("Lanbetor Fibre")
        waitForText("Fibre 50 — R 499.00 (PPPoE)")
    }

    @Test
    fun wrongLoginShowsServerMessage() {
        logIn("customer", "nope")
        waitForText("Invalid username or password")
    }

    @Test
    fun technicianLoginPicksCompanyThenOpensTechnicianSettings() {
        logIn("tech", "tech123")
        // Waits until the text appears, then opens the control that carries it to choose a company
        // before continuing to login.
        waitForText("\u25BC")
        compose.onNodeWithText("\u25BC").performClick()
        compose.onNodeWithText("Valley Wireless").performClick()
        compose.onNodeWithText("Continue to Login").performScrollTo().performClick()
        waitForText("Test Router Connection")
    }

    @Test
    fun techGateSavesFirstThenRequiresMatch() {
        // Starts at the first screen with no server set up and reaches the technician gate through
        // the button with this text.
        compose.onNodeWithText("\uD83D\uDD27").performClick()
        compose.field("Technician Username").performTextInput("tech")
        compose.field("Technician Password").performTextInput("secret1")
        compose.onNodeWithText("Save & Continue").performClick()
        waitForText("Test Router Connection")
        compose.onNodeWithText("Back").performScrollTo().performClick()
        // Back from the technician screen lands on the customer side, locked without cell access.
        waitForText("Technician Login")
        // This second visit finds saved credentials, so the button reads Unlock. The wrong
        // password then gives the mismatch error instead of being saved.
        compose.onNodeWithText("Technician Login").performClick()
        compose.field("Technician Username").performTextInput("tech")
        compose.field("Technician Password").performTextInput("wrong")
        compose.onNodeWithText("Unlock").performClick()
        waitForText("does not match")
    }
}
