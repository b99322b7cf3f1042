/*
 * The wallet and account jobs through MainActivity against the backend stand-in: a deposit with a
 * receipt (picked through the system picker) reaches the stand-in as pending and shows in the
 * wallet, and once the manager approves it the balance and ledger show it; marking all
 * notifications read clears the unread count; a name change shows after a refresh; simulated
 * offline shows in the network tab and blocks a deposit (with the app's offline message) and a
 * purchase; the add-balance screen refuses an empty amount; sign out returns to the storefront. Customers who change state are fresh ones,
 * made before the activity starts.
 */
package com.example.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.PngProvider
import com.example.StandInSupport
import com.example.StandInSupport.NEW_PASSWORD
import com.example.data.remote.AdminReviewDepositRpcParams
import com.example.data.remote.JahanRemoteDataSource
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast

// Native graphics: the repository's receipt reader decodes the image's real size and type.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class WalletAndAccountTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    // A closed activity stops its 30-second refresh, which would otherwise act on the next test's session.
    @After
    fun stop() = scenario.close()

    private fun launch(phone: String, password: String = NEW_PASSWORD) {
        StandInSupport.await()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.signIn(phone, password)
        compose.waitForTag("balance_add_button")
    }

    // A fresh customer, made by the manager before the activity starts, signed in at Home.
    private fun freshCustomer(balance: Long = 0): Pair<String, String> {
        StandInSupport.await()
        return runBlocking { StandInSupport.newCustomer("AFN", balance).also { StandInSupport.signOut() } }.also { launch(it.second) }
    }

    private fun openProfile() {
        compose.onNodeWithContentDescription("منو").performClick()
        compose.onNodeWithText("حساب کاربری").performScrollTo().performClick()
        compose.waitForTag("profile_name_input")
    }

    // The switch shows the stored preference, so once it has turned the app is offline (or online).
    private fun switchOffline(on: Boolean) {
        compose.onNodeWithTag("profile_offline_switch").performScrollTo().performClick()
        waitFor(hasTestTag("profile_offline_switch") and if (on) isOn() else isOff())
    }

    // The app shows action results as toasts; waitForIdle lets the main looper deliver them.
    private fun waitForToast(text: String) = compose.waitUntil(20_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(20_000) { compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    // Buttons wait while an action runs (the sign-in's sync may still be running when Home shows).
    private fun clickWhenEnabled(tag: String) {
        compose.onNodeWithTag(tag).performScrollTo()
        waitFor(hasTestTag(tag) and isEnabled())
        compose.onNodeWithTag(tag).performClick()
    }

    @Test
    fun depositWithAReceiptIsPendingThenApprovedIntoBalanceAndLedger() {
        val (uid, phone) = freshCustomer()
        compose.onNodeWithTag("balance_add_button").performClick()
        compose.waitForText("حساب هوشمند افغانی")
        compose.onNodeWithTag("deposit_amount_input").performTextInput("1200")
        val reference = "HS-${StandInSupport.key().take(8)}"
        compose.onNodeWithTag("deposit_reference_input").performTextInput(reference)
        compose.onNodeWithText("انتخاب عکس رسید").performScrollTo().performClick()
        // The system picker answers with a gallery image, as a content Uri.
        val receipt = Uri.parse("content://receipts.test/${StandInSupport.key()}")
        ShadowContentResolver.registerProviderInternal("receipts.test", PngProvider())
        shadowOf(ApplicationProvider.getApplicationContext<Context>().contentResolver).registerInputStream(receipt, Base64.getDecoder().decode(PNG).inputStream())
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(receipt))
        }
        compose.onNodeWithText("عکس رسید انتخاب شد").performScrollTo()
        clickWhenEnabled("deposit_submit_button")
        compose.waitForText("در حال بررسی")

        runBlocking {
            StandInSupport.signInManager()
            val remote = JahanRemoteDataSource()
            val deposit = remote.fetchAllDeposits().single { it.userId == uid }
            assertEquals(listOf("pending", reference, uid), listOf(deposit.status, deposit.paymentReference, deposit.receiptUrl?.substringBefore("/")))
            remote.adminReviewDepositRpc(AdminReviewDepositRpcParams(deposit.id, true, ""))
            remote.signInWithPhone(phone, NEW_PASSWORD)
        }
        // A restart of the screen refreshes from the server, as the app does when it starts.
        scenario.recreate()
        waitFor(hasTestTag("wallet_hero_balance") and hasText("1,200 افغانی"))
        compose.waitForText("تأیید شده")
        compose.onNodeWithTag("bottom_nav_transactions").performClick()
        compose.waitForText("+1,200 افغانی")
    }

    @Test
    fun markingAllNotificationsReadClearsTheUnreadCount() {
        freshCustomer(balance = 300) // the credit sends the customer a notification
        compose.onNodeWithTag("notification_button").performClick()
        compose.waitForText("افزایش موجودی حساب")
        compose.onNodeWithText("خوانده‌نشده: 0").assertDoesNotExist()
        compose.onNodeWithText("خواندن همه").performClick()
        compose.waitForText("خوانده‌نشده: 0")
    }

    @Test
    fun aNameChangeReachesTheServerAndShowsAfterARefresh() {
        val (uid, _) = freshCustomer()
        openProfile()
        compose.onNodeWithTag("profile_name_input").performTextReplacement("نام تازهٔ مشتری")
        clickWhenEnabled("profile_save_button")
        waitForToast("معلومات پروفایل به‌روزرسانی شد.")
        assertEquals("نام تازهٔ مشتری", runBlocking { JahanRemoteDataSource().fetchProfile(uid)?.fullName })
        scenario.recreate()
        compose.waitForText("نام تازهٔ مشتری")
    }

    @Test
    fun simulatedOfflineBlocksAPurchaseAndADepositAndShowsInTheNetworkTab() {
        freshCustomer(balance = 500)
        openProfile()
        switchOffline(on = true)
        try {
            compose.onNodeWithTag("bottom_nav_network").performClick()
            compose.waitForText("حالت آفلاین آزمایشی: روشن")
            compose.onNodeWithText("اتصال برقرار نیست").assertExists()
            compose.onNodeWithTag("bottom_nav_home").performClick()
            compose.onNodeWithTag("balance_add_button").performClick()
            compose.waitForText("حساب هوشمند افغانی")
            compose.onNodeWithTag("deposit_amount_input").performTextInput("100")
            compose.onNodeWithTag("deposit_reference_input").performTextInput("HS-offline")
            clickWhenEnabled("deposit_submit_button")
            waitForToast("اتصال اینترنت برقرار نیست. انجام عملیات مالی و مدیریتی در حالت آفلاین مجاز نیست.")
            compose.onNodeWithTag("back_button").performClick()
            compose.waitForText("PUBG Mobile")
            compose.onAllNodesWithText("PUBG Mobile")[0].performScrollTo().performClick()
            compose.waitForTag("buy_prod_pubg_60")
            compose.onNodeWithTag("buy_prod_pubg_60").performScrollTo().assertIsNotEnabled()
        } finally {
            openProfile()
            switchOffline(on = false)
        }
    }

    @Test
    fun anEmptyAmountIsRefusedWithTheScreensMessage() {
        launch(StandInSupport.CUSTOMER_PHONE, StandInSupport.CUSTOMER_PASSWORD)
        compose.onNodeWithTag("balance_add_button").performClick()
        compose.waitForText("حساب هوشمند افغانی")
        clickWhenEnabled("deposit_submit_button")
        compose.waitForText("مبلغ معتبر وارد کنید.")
    }

    @Test
    fun signOutReturnsToTheGuestStorefront() {
        launch(StandInSupport.CUSTOMER_PHONE, StandInSupport.CUSTOMER_PASSWORD)
        openProfile()
        compose.onNodeWithText("خروج از حساب").performScrollTo().performClick()
        compose.waitForText("همین الان سفارشات منتظر پرداخت را بررسی کنید")
    }

    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
