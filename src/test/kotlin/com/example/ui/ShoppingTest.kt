/*
 * Customer shopping through MainActivity against the backend stand-in, each test as a fresh
 * customer: a game package bought from Home reaches the confirmation, the orders list and its
 * status history and lowers the balance; a mobile recharge with a custom amount goes to the typed
 * number; a price the manager changes between viewing and paying is refused with the app's message;
 * a balance below the price is refused.
 */
package com.example.ui

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import com.example.StandInSupport
import com.example.StandInSupport.NEW_PASSWORD
import com.example.data.remote.JahanApi
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.SupabaseProductDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShoppingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var customer: Pair<String, String>
    private lateinit var app: ActivityScenario<MainActivity>

    // A closed activity stops its 30-second refresh, which would otherwise act on the next test's session.
    @After
    fun stop() = app.close()

    // A fresh customer made by the manager before the app starts, then signed in to Home.
    private fun start(balance: Long, setup: suspend () -> Unit = {}) {
        StandInSupport.await()
        runBlocking { customer = StandInSupport.newCustomer("AFN", balance); setup(); StandInSupport.signOut() }
        app = ActivityScenario.launch(MainActivity::class.java)
        compose.signIn(customer.second, NEW_PASSWORD)
        compose.waitForTag("balance_amount_text")
    }

    private fun click(text: String) = compose.onAllNodesWithText(text)[0].performScrollTo().performClick()

    private fun tap(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()

    // From Home's PUBG card to a filled checkout for the given package.
    private fun checkout(productId: String) {
        compose.waitForText("PUBG Mobile")
        click("PUBG Mobile")
        // Other tests add packages to this game, so the package may sit below the list's fold.
        compose.waitUntil(60_000) { runCatching { compose.scrollTo("buy_$productId", byTag = true) }.isSuccess }
        tap("buy_$productId")
        compose.waitForTag("checkout_recipient_input")
        compose.onNodeWithTag("checkout_recipient_input").performTextInput("5123456789")
    }

    // The label shows once no other action (such as the sign-in's sync) is running.
    private fun pay() {
        compose.waitForText("پرداخت و ثبت سفارش")
        tap("checkout_pay_button")
    }

    // The toast shows the view model's error; idling the main looper lets the failed order's result arrive.
    private fun waitForToast(text: String) = compose.waitUntil(20_000) {
        ShadowLooper.idleMainLooper()
        ShadowToast.getTextOfLatestToast()?.startsWith(text) == true
    }

    private fun orders() = runBlocking { JahanRemoteDataSource().fetchUserOrders(customer.first) }

    @Test
    fun buysAGamePackageFromHomeAndFollowsTheOrder() {
        start(500)
        checkout("prod_pubg_60")
        pay()
        compose.waitForTag("confirmation_details_button")
        compose.waitForText("گیرنده: 5123456789")
        click("سفارش‌های من")
        compose.waitForText("PUBG Mobile • 60 UC")
        click("PUBG Mobile • 60 UC")
        compose.waitForText("تاریخچهٔ وضعیت")
        // the status on the card and the first history step
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("در انتظار")).fetchSemanticsNodes().size == 2 }
        compose.onNodeWithTag("back_button").performClick()
        compose.onNodeWithTag("bottom_nav_home").performClick()
        compose.waitForTag("balance_amount_text")
        compose.onNodeWithTag("balance_amount_text", useUnmergedTree = true).assertTextEquals("410")
    }

    @Test
    fun mobileRechargeWithACustomAmountGoesToTheTypedNumber() {
        start(500)
        click("شارژ موبایل")
        click("افغانستان")
        compose.onNodeWithTag("recharge_phone_input").performTextInput("0799123456")
        compose.onNodeWithTag("recharge_amount_input").performTextInput("75")
        tap("recharge_submit_button")
        compose.waitForText("75 افغانی")
        pay()
        compose.waitForTag("confirmation_details_button")
        val order = orders().single()
        assertEquals(Triple("0799123456", 75L, "prod_roshan_100"), Triple(order.recipientId, order.priceMinor, order.productId))
    }

    @Test
    fun aPriceChangedBeforePayingIsRefusedAndPlacesNothing() {
        val product = SupabaseProductDto("prod_test_${StandInSupport.key()}", "game_pubg", title = "Test UC", priceAfn = 100, catalogVisible = true)
        start(500) { JahanRemoteDataSource().saveCatalogProduct(product) }
        checkout(product.id)
        compose.waitForText("100 افغانی")
        runBlocking {
            StandInSupport.signInManager()
            JahanRemoteDataSource().saveCatalogProduct(product.copy(priceAfn = 120))
            JahanApi.signIn(customer.second, NEW_PASSWORD)
        }
        pay()
        waitForToast("قیمت یا واحد پول تغییر کرده است")
        compose.waitForText("120 افغانی")
        assertEquals(0, orders().size)
    }

    @Test
    fun aBalanceBelowThePriceIsRefused() {
        start(50)
        checkout("prod_pubg_60")
        pay()
        waitForToast("ثبت سفارش تأیید نشد")
        assertEquals(0, orders().size)
    }
}
