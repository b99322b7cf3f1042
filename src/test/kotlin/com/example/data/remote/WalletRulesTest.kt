/*
 * The stand-in's wallet rules through JahanRemoteDataSource, each on a fresh customer: an order
 * debits the wallet once per idempotency key with a ledger row and a status history, refuses a
 * changed price, a reused key with other data and a short balance, and an admin cancel refunds it
 * once; an admin balance adjustment is idempotent and checks the wallet currency; a blocked
 * customer cannot sign in until unblocked.
 */
package com.example.data.remote

import androidx.test.core.app.ApplicationProvider
import com.example.StandInSupport
import com.example.StandInSupport.NEW_PASSWORD
import com.example.StandInSupport.key
import com.example.StandInSupport.refused
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletRulesTest {
    private val remote = JahanRemoteDataSource()

    @Before
    fun start() {
        StandInSupport.await()
        JahanApi.initialize(ApplicationProvider.getApplicationContext())
    }

    /**
     * The defaults order prod_pubg_60 at 90 AFN for one recipient; the key decides whether a call
     * is a new order or a retry of an earlier one.
     */
    private suspend fun order(key: String, product: String = "prod_pubg_60", price: Long = 90, recipient: String = "5123456789") =
        remote.placeOrderRpc(PlaceOrderRpcParams(product, recipient, "", key, "AFN", price))

    @Test
    fun orderDebitsOncePerKeyAndAdminCancelRefundsOnce() = runBlocking {
        val (uid, phone) = StandInSupport.newCustomer("AFN", 500)
        remote.signInWithPhone(phone, NEW_PASSWORD)
        val key = key()
        val placed = order(key)
        // A second call with the same key returns the first order's id instead of placing another
        // order.
        assertEquals(placed.id, order(key).id)
        // 500 − 90 = 410 shows that the two calls above debited the wallet only once.
        assertEquals(410L, remote.fetchUserWallet(uid)?.balanceMinor)
        // Exactly one order_debit row exists, and it references this order for 90.
        assertEquals(listOf(placed.id to 90L), remote.fetchUserLedger(uid).filter { it.type == "order_debit" }.map { it.referenceId to it.amountMinor })
        assertEquals(listOf("pending"), remote.fetchOrderHistory(placed.id).map { it.toStatus })

        // The same key with another recipient is refused with PT409 and ORDER_RETRY_MISMATCH, not
        // treated as a retry.
        val retry = refused { order(key, recipient = "5999999999") }
        assertTrue(retry.code == "PT409" && "ORDER_RETRY_MISMATCH" in retry.message!!)
        // A fresh key with 80 for a product that was accepted at 90 is refused with
        // ORDER_PRICE_CHANGED.
        val price = refused { order(key(), price = 80) }
        assertTrue(price.code == "PT409" && "ORDER_PRICE_CHANGED" in price.message!!)
        // A price of 420 is more than the 410 left in the wallet, so the order is refused with
        // insufficient_balance.
        assertEquals("insufficient_balance", refused { order(key(), "prod_pubg_325", 420) }.code)

        StandInSupport.signInManager()
        // The order is cancelled twice, but the balance returns to exactly 500, so the refund is
        // paid once.
        repeat(2) { remote.adminUpdateOrderStatusRpc(AdminUpdateOrderRpcParams(placed.id, "cancelled", "")) }
        assertEquals(500L, remote.fetchUserWallet(uid)?.balanceMinor)
        assertEquals(409, refused { remote.adminUpdateOrderStatusRpc(AdminUpdateOrderRpcParams(placed.id, "completed", "")) }.statusCode)
    }

    @Test
    fun balanceAdjustmentIsIdempotentAndChecksTheWalletCurrency() = runBlocking {
        val (uid, _) = StandInSupport.newCustomer("USD")
        val credit = AdminAdjustBalanceRpcParams(uid, 700, true, "REF-1", "", key(), "USD")
        // Both calls carry the same key, so the balance ends at 700 rather than 1400.
        repeat(2) { remote.adminAdjustBalanceRpc(credit) }
        assertEquals(700L, remote.fetchUserWallet(uid)?.balanceMinor)
        // A fresh key keeps this call from being treated as a retry; the expected currency AFN
        // does not match the USD wallet, so the call is refused and the balance stays at 700.
        val currency = refused { remote.adminAdjustBalanceRpc(credit.copy(idempotencyKey = key(), expectedCurrency = "AFN")) }
        assertTrue("WALLET_CURRENCY_CHANGED" in currency.message!!)
        assertEquals(700L, remote.fetchUserWallet(uid)?.balanceMinor)
    }

    @Test
    fun blockedCustomerCannotSignInUntilUnblocked() = runBlocking {
        val (uid, phone) = StandInSupport.newCustomer()
        // The call returns the customer's new active state: false here and true when unblocking.
        assertFalse(remote.adminSetCustomerActive(uid, false, key()))
        // While blocked, the sign-in is refused with the code user_banned.
        assertEquals("user_banned", refused { remote.signInWithPhone(phone, NEW_PASSWORD) }.code)
        StandInSupport.signInManager()
        assertTrue(remote.adminSetCustomerActive(uid, true, key()))
        // Once unblocked, the same phone and password sign in and return the customer's uid.
        assertEquals(uid, remote.signInWithPhone(phone, NEW_PASSWORD))
    }
}
