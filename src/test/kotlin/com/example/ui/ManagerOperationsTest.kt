/*
 * The manager-operations jobs through MainActivity against the backend stand-in: the seeded
 * manager unlocks with a code from its authenticator secret (a wrong code keeps the queue locked)
 * and sees the stand-in's counts; approving a fresh customer's deposit raises the balance;
 * cancelling an order refunds it and its history shows the note; the TOMAN treasury takes its
 * opening where it is not opened yet, then a funding, and its balance moves by just those; the
 * reports show the completed sales, the ledger's second page follows the first and the audit trail
 * labels the manual credits. Setup runs before the start.
 */
package com.example.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import com.example.StandInSupport
import com.example.StandInSupport.NEW_PASSWORD
import com.example.StandInSupport.key
import com.example.data.remote.AdminAdjustBalanceRpcParams
import com.example.data.remote.AdminReportingRemote
import com.example.data.remote.AdminUpdateOrderRpcParams
import com.example.data.remote.JahanApi
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.PlaceOrderRpcParams
import com.example.domain.model.Currency
import com.example.domain.model.formatCurrencyAmount
import com.example.domain.model.formatReportingMoney
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManagerOperationsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val remote = JahanRemoteDataSource()

    private var scenario: ActivityScenario<MainActivity>? = null

    // Closed after each test, so its foreground refresh cannot act on the next test's session.
    @After
    fun stop() { scenario?.close() }

    // Setup through JahanApi, then the app starts signed out and the manager signs in and unlocks.
    private fun <T> startAsManager(code: String? = null, setup: suspend () -> T): T {
        StandInSupport.await()
        val value = runBlocking { setup().also { StandInSupport.signOut() } }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.signIn(StandInSupport.MANAGER_EMAIL, StandInSupport.MANAGER_PASSWORD)
        compose.waitForTag("assistance_totp")
        compose.onNodeWithTag("assistance_totp").performTextInput(code ?: StandInSupport.totp(StandInSupport.MANAGER_TOTP_SECRET))
        compose.onNodeWithText("تأیید ورود").performClick()
        if (code == null) compose.awaitManagerDashboard()
        return value
    }

    private fun open(button: String) = compose.scrollTo(button).performClick()

    // Waits for the stand-in's wallet; idling first lets the app's pending work on the main thread run.
    private fun awaitBalance(uid: String, expected: Long) =
        compose.waitUntil(60_000) { compose.waitForIdle(); runBlocking { remote.fetchUserWallet(uid)?.balanceMinor } == expected }

    private suspend fun customerOrder(): Triple<String, String, String> {
        val (uid, phone) = StandInSupport.newCustomer("AFN", 500)
        remote.signInWithPhone(phone, NEW_PASSWORD)
        val order = remote.placeOrderRpc(PlaceOrderRpcParams("prod_pubg_60", "5123456789", "", key(), "AFN", 90))
        return Triple(uid, order.id, order.orderNumber)
    }

    @Test
    fun managerUnlocksAndSeesTheStandInsCounts() {
        startAsManager { }
        val counts = runBlocking { AdminReportingRemote.dashboardCounts(JahanApi.currentUserOrNull()!!.id) }
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("dashboard_customers", true).assertTextEquals(counts.customers.toString()) }.isSuccess }
        compose.onNodeWithTag("dashboard_open_orders", useUnmergedTree = true).assertTextEquals(counts.openOrders.toString())
        compose.onNodeWithTag("dashboard_pending_deposits", useUnmergedTree = true).assertTextEquals(counts.pendingDeposits.toString())
    }

    @Test
    fun wrongCodeKeepsTheQueueLocked() {
        val right = StandInSupport.totp(StandInSupport.MANAGER_TOTP_SECRET)
        startAsManager(if (right == "000000") "111111" else "000000") { }
        compose.waitForText("کد پذیرفته نشد", substring = true)
        compose.onNodeWithTag("assistance_totp").assertExists()
        compose.onNodeWithText("درخواست‌های حساب").assertDoesNotExist()
    }

    @Test
    fun approvingAPendingDepositRaisesTheCustomersBalance() {
        val (uid, reference) = startAsManager {
            val (uid, phone) = StandInSupport.newCustomer("AFN")
            remote.signInWithPhone(phone, NEW_PASSWORD)
            val receipt = remote.uploadReceipt(uid, "${key()}.png", byteArrayOf(1, 2, 3), "image/png")
            val reference = "HS-${key()}"
            remote.submitDepositRequest(key(), "pm_afn_hesab", 1, 1500, reference, "", receipt)
            uid to reference
        }
        open("درخواست‌های شارژ")
        // The newest pending request comes first, so once this one shows, the first button is its own.
        compose.waitForText("شماره پیگیری: $reference")
        compose.onAllNodesWithText("تأیید و شارژ حساب")[0].performScrollTo().performClick()
        awaitBalance(uid, 1500)
    }

    @Test
    fun cancellingAnOrderRefundsItAndTheHistoryShowsTheNote() {
        val (uid, _, number) = startAsManager { customerOrder() }
        open("مدیریت سفارش‌ها")
        compose.waitForText(number, substring = true)
        compose.onNodeWithText(number, substring = true).performClick()
        compose.waitForTag("admin_order_note")
        compose.scrollTo("admin_order_note", byTag = true).performTextInput("ناموجود در انبار")
        open("تغییر به «لغو شده»")
        awaitBalance(uid, 500)
        compose.waitForText("ناموجود در انبار")
    }

    @Test
    fun treasuryOpeningThenFundingChangesTheBalance() {
        startAsManager { }
        open("صندوق اصلی و اسناد تخصیص اعتبار")
        // The sales card's currency buttons (there once it has landed) come first, the treasury's after them.
        compose.onAllNodesWithText("TOMAN").let { it[it.fetchSemanticsNodes().size - 1] }.performScrollTo().performClick()
        // The currency's state on screen once its report is in: the balance, and whether it is opened.
        val balance = hasText("موجودی قابل تخصیص:", substring = true) and hasText("تومان", substring = true)
        compose.waitUntil(60_000) { compose.onAllNodes(balance).fetchSemanticsNodes().isNotEmpty() }
        val start = compose.onNode(balance).fetchSemanticsNode().config[SemanticsProperties.Text].first().text
            .substringAfter(":").filter { it.isDigit() || it == '-' }.toLong()
        val opened = compose.onAllNodesWithText("ثبت سند تأمین اعتبار").fetchSemanticsNodes().isNotEmpty()
        val posts = listOf("افتتاحیه" to 1000L, "تأمین اعتبار" to 500L).drop(if (opened) 1 else 0)
        for ((kind, amount) in posts) {
            compose.waitForText(kind)
            compose.onNodeWithText("مبلغ", substring = true).performScrollTo().performTextInput(amount.toString())
            compose.onNodeWithText("شماره سند").performTextInput("DOC-${key().take(8)}")
            compose.onNodeWithText("شرح سند").performTextInput("آزمایش صندوق")
            open(kind)
            compose.onNodeWithText("تأیید").performClick()
        }
        compose.waitForText("موجودی قابل تخصیص: ${formatCurrencyAmount(start + posts.sumOf { it.second }, Currency.TOMAN)}")
    }

    @Test
    fun reportsShowTheCompletedSalesAndTheLedgerPagesOn() {
        startAsManager {
            val (uid, order, _) = customerOrder()
            StandInSupport.signInManager()
            remote.adminUpdateOrderStatusRpc(AdminUpdateOrderRpcParams(order, "completed", ""))
            repeat(51) { remote.adminAdjustBalanceRpc(AdminAdjustBalanceRpcParams(uid, 1, true, "L-${key()}", "", key(), "AFN")) }
        }
        val manager = JahanApi.currentUserOrNull()!!.id
        val sales = runBlocking { remote.fetchAllOrders() }.filter { it.status == "completed" && it.currency == "AFN" }.sumOf { it.priceMinor }
        open("گزارش‌ها و دفتر مالی")
        compose.waitForText(formatReportingMoney(sales.toBigInteger(), Currency.AFN))
        compose.onNodeWithText("تراکنش‌های مالی").performClick()
        val first = runBlocking { AdminReportingRemote.ledger(manager, null) }
        val next = runBlocking { AdminReportingRemote.ledger(manager, first.nextCursor) }.rows.first()
        compose.waitForText("مرجع: ${first.rows.first().reference}")
        open("مشاهدهٔ موارد قدیمی‌تر")
        compose.waitUntil(60_000) { runCatching { compose.scrollTo("مرجع: ${next.reference}") }.isSuccess }
        compose.onAllNodesWithText("مرجع: ${first.rows.last().reference}").assertCountEquals(1)
        // The newest audit rows are the manual credits above, under the app's label, not a raw code.
        compose.onNodeWithText("تاریخچه فعالیت‌ها").performClick()
        compose.waitForText("افزایش دستی موجودی •", substring = true)
    }
}
