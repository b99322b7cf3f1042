/*
 * The manager's broadcast, settings and security jobs through MainActivity against the stand-in:
 * a broadcast to all reaches a fresh customer's notifications; a settings change reaches that
 * customer's support page; the owner, with the initial password a manager issues through the owner
 * invitation, activates TOTP and a new password (a too-short one is refused) and signs in with it,
 * after which no new initial password is issued.
 */
package com.example.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import com.example.StandInSupport
import com.example.StandInSupport.NEW_PASSWORD
import com.example.data.remote.JahanApi
import com.example.data.remote.JahanRemoteDataSource
import com.example.ui.screens.ownerInvitationBootstrap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ManagerSecurityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val remote = JahanRemoteDataSource()
    private val ownerId = "df3f392f-36e7-4fe7-bd4b-a92eb399e035"

    init {
        StandInSupport.await()
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    // A closed activity stops its 30-second refresh, which would otherwise act on the next session.
    @After
    fun stop() { scenario?.close() }

    // Setup through JahanApi first, then the app starts signed out.
    private fun launch(setup: suspend () -> Unit = {}) {
        scenario?.close()
        runBlocking { setup(); StandInSupport.signOut() }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    // Signs the manager in and unlocks the dashboard with a code from its authenticator secret.
    private fun signInManager() {
        compose.signIn(StandInSupport.MANAGER_EMAIL, StandInSupport.MANAGER_PASSWORD)
        compose.waitForTag("assistance_totp")
        compose.onNodeWithTag("assistance_totp").performTextInput(StandInSupport.totp(StandInSupport.MANAGER_TOTP_SECRET))
        compose.onNodeWithText("تأیید ورود").performClick()
        compose.awaitManagerDashboard()
    }

    // The app works on the main looper: idle it between checks of plain (non-screen) conditions.
    private fun idleUntil(condition: () -> Boolean) = compose.waitUntil(60_000) { compose.waitForIdle(); condition() }

    private fun waitForToast(text: String) = idleUntil { ShadowToast.showedToast(text) }

    // Buttons wait while an action runs (the sign-in's sync may still be running).
    private fun clickWhenEnabled(tag: String) {
        compose.onNodeWithTag(tag).performScrollTo()
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag(tag) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag(tag).performClick()
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun texts() = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { node -> node.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().map { it.text } }

    @Test
    fun broadcastToAllReachesACustomerAndSettingsReachTheSupportPage() {
        var phone = ""
        launch { phone = StandInSupport.newCustomer().second }
        signInManager()
        compose.scrollTo("اعلان و تنظیمات").performClick()
        val title = "خبر ${StandInSupport.key()}"
        compose.onNodeWithTag("broadcast_title").performTextInput(title)
        compose.onNodeWithTag("broadcast_body").performTextInput("برای همه")
        clickWhenEnabled("broadcast_send")
        waitForToast("اعلان با موفقیت ارسال شد.")

        // The form follows the stored settings: edit once the synced (seeded) ones are in it.
        compose.waitForText("@jahannet_support")
        val telegram = "@jahannet_${StandInSupport.key().take(8)}"
        compose.onNodeWithTag("settings_telegram").performScrollTo().performTextReplacement(telegram)
        clickWhenEnabled("settings_save")
        try {
            waitForToast("تنظیمات عمومی سیستم ذخیره شد.")
            // The customer starts afresh (a catalog sync still running in the manager's app may put the
            // settings it read before the save back into that app's cache until its next sync).
            launch()
            compose.signIn(phone, NEW_PASSWORD)
            compose.waitForTag("notification_button")
            compose.onNodeWithTag("notification_button").performClick()
            compose.waitForText(title)
            compose.onNodeWithContentDescription("منو").performClick()
            compose.onNodeWithText("پشتیبانی").performScrollTo().performClick()
            compose.waitForText("تلگرام: $telegram")
        } finally { // the seeded settings stay for the other tests
            runBlocking { StandInSupport.signInManager(); remote.fetchAppSettings()?.let { remote.saveAppSettings(it.copy(supportTelegram = "@jahannet_support")) } }
        }
    }

    @Test
    fun ownerActivatesWithTheIssuedInitialPasswordAndTotpAndSignsInAgain() {
        launch()
        signInManager()
        compose.onNodeWithContentDescription("منو").performClick()
        compose.onNodeWithText("حساب کاربری").performScrollTo().performClick()
        compose.scrollTo("تحویل رمز اولیه به مالک").performClick()
        compose.onNodeWithText("صدور رمز اولیه").performClick()
        compose.waitForText("رمز اولیه (۳۰", substring = true)
        val initial = texts().first { it.contains("رمز اولیه (۳۰") }.lines().last()

        launch()
        compose.signIn("owner@demo.example", initial)
        compose.waitForText("فعال‌سازی حساب مالک")
        val newPassword = "Owner#Activated2024"
        field("رمز اولیه").performTextInput(initial)
        field("رمز شخصی جدید (حداقل ۱۲ نویسه)").performTextInput("Short#2024")
        field("تأیید رمز جدید").performTextInput("Short#2024")
        val setup = compose.onNodeWithText("راه‌اندازی رمزساز روی گوشی")
        setup.performScrollTo().assertIsNotEnabled()
        field("رمز شخصی جدید (حداقل ۱۲ نویسه)").performTextReplacement(newPassword)
        field("تأیید رمز جدید").performTextReplacement(newPassword)
        setup.performScrollTo().assertIsEnabled().performClick()
        idleUntil { texts().any { Regex("[A-Z2-7]{16,}").matches(it) } }
        val secret = texts().first { Regex("[A-Z2-7]{16,}").matches(it) }
        field("کد تازهٔ شش‌رقمی رمزساز").performScrollTo().performTextInput(StandInSupport.totp(secret))
        compose.onNodeWithText("فعال‌سازی و ورود مجدد").performScrollTo().performClick()

        // Signed in again with the new password, the owner reaches the dashboard's two-step unlock.
        compose.signIn("owner@demo.example", newPassword)
        compose.waitForTag("assistance_totp")
        assertEquals(ownerId, JahanApi.currentUserOrNull()?.id)
        runBlocking { StandInSupport.signInManager() }
        val notice = mutableStateOf("")
        runBlocking { ownerInvitationBootstrap(notice, mutableStateOf(true)) }
        assertTrue(notice.value.startsWith("رمز صادر نشد"))
    }
}
