/*
 * Manager operations through MainActivity against the backend stand-in: the seeded manager signs
 * in and unlocks with a code from its authenticator secret, then sees the stand-in's counts.
 * A wrong code keeps the queue locked.
 */
package com.example.ui

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import com.example.StandInSupport
import com.example.data.remote.AdminReportingRemote
import com.example.data.remote.JahanApi
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManagerOperationsTest {
    @get:Rule
    val compose = createEmptyComposeRule() as AndroidComposeTestRule<*, *>

    init {
        StandInSupport.await()
    }

    // Setup done through JahanApi first; the app then starts signed out and the manager signs in.
    private fun startAsManager(code: String = StandInSupport.totp(StandInSupport.MANAGER_TOTP_SECRET)) {
        runBlocking { JahanApi.signOut() }
        ActivityScenario.launch(MainActivity::class.java)
        compose.signIn(StandInSupport.MANAGER_EMAIL, StandInSupport.MANAGER_PASSWORD)
        compose.waitForTag("assistance_totp")
        compose.onNodeWithTag("assistance_totp").performTextInput(code)
        compose.onNodeWithText("تأیید ورود").performClick()
    }

    @Test
    fun managerUnlocksAndSeesTheStandInsCounts() {
        startAsManager()
        compose.waitForText("درخواست‌های حساب", timeoutMillis = 60_000)
        val counts = runBlocking { AdminReportingRemote.dashboardCounts(JahanApi.currentUserOrNull()!!.id) }
        compose.waitForText(counts.customers.toString())
        compose.onNodeWithTag("dashboard_open_orders", useUnmergedTree = true).assertTextEquals(counts.openOrders.toString())
        compose.onNodeWithTag("dashboard_pending_deposits", useUnmergedTree = true).assertTextEquals(counts.pendingDeposits.toString())
    }

    @Test
    fun wrongCodeKeepsTheQueueLocked() {
        val right = StandInSupport.totp(StandInSupport.MANAGER_TOTP_SECRET)
        startAsManager(if (right == "000000") "111111" else "000000")
        compose.waitForText("کد پذیرفته نشد", substring = true)
        compose.onNodeWithTag("assistance_totp").assertExists()
        compose.onNodeWithText("درخواست‌های حساب").assertDoesNotExist()
    }
}
