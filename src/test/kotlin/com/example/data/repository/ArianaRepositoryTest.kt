/*
 * The data layer: ArianaRepository built as MainActivity builds it, against the backend stand-in.
 * Sign-in caches the profile and wallet in Room and a restart restores the session; an order
 * debits the wallet seen in Room, writes its history, counts as a new open order for the manager
 * and is refunded when the manager cancels it; a deposit with a receipt (a content Uri) is
 * approved by the manager, who can view the receipt, and raises the balance; offline, a financial
 * action is refused with the app's message.
 */
package com.example.data.repository

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.example.PngProvider
import com.example.StandInSupport
import com.example.StandInSupport.NEW_PASSWORD
import com.example.StandInSupport.key
import com.example.data.local.ArianaDao
import com.example.data.local.ArianaDatabase
import com.example.data.local.UserPreferencesStore
import com.example.data.remote.JahanApi
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.Currency
import com.example.domain.model.OrderStatus
import java.util.Base64
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver

// Native graphics: BitmapFactory reads the receipt's real size and type, as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ArianaRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var dao: ArianaDao
    private lateinit var repository: ArianaRepository

    @Before
    fun start() {
        StandInSupport.await()
        repository = startApp()
    }

    // As MainActivity builds it.
    private fun startApp(): ArianaRepository {
        JahanApi.initialize(context)
        dao = ArianaDatabase.getInstance(context).arianaDao()
        return ArianaRepository(context, dao, UserPreferencesStore(context), NetworkMonitor(context), JahanRemoteDataSource())
    }

    private suspend fun managerLogin(): String = StandInSupport.verifyManager(
        repository.login(StandInSupport.MANAGER_EMAIL, StandInSupport.MANAGER_PASSWORD).getOrThrow().id,
    )

    private suspend fun order(uid: String) =
        repository.placeOrder(uid, "prod_pubg_60", "5123456789", "", key(), Currency.AFN, 90, null)

    @Test
    fun loginCachesTheProfileAndARestartRestoresIt() = runBlocking {
        val (uid, phone) = StandInSupport.newCustomer("USD", 300)
        assertEquals(uid, repository.login(phone, NEW_PASSWORD).getOrThrow().id)
        assertEquals("USD" to 300L, dao.getWalletByUserId(uid)?.let { it.currency to it.balanceMinor })
        val restarted = startApp()
        restarted.initialize()
        assertEquals(uid, restarted.localPrefs.first().currentUserId)
    }

    @Test
    fun orderDebitsTheWalletReachesTheManagerAndCancelRefunds() = runBlocking {
        val (uid, phone) = StandInSupport.newCustomer("AFN", 500)
        managerLogin()
        assertEquals(0, repository.refreshForegroundData(false))
        repository.login(phone, NEW_PASSWORD).getOrThrow()
        val placed = order(uid).getOrThrow()
        assertEquals(410L, dao.getWalletByUserId(uid)?.balanceMinor)
        assertEquals(listOf(placed.id), repository.observeUserOrders(uid).first().map { it.id })
        repository.refreshOrderHistory(placed.id)
        assertEquals(listOf(OrderStatus.PENDING), repository.observeOrderHistory(placed.id).first().map { it.toStatus })

        val manager = managerLogin()
        assertEquals(1, repository.refreshForegroundData(false))
        repository.adminUpdateOrderStatus(manager, placed.id, OrderStatus.CANCELLED, "").getOrThrow()
        assertEquals(500L, dao.getWalletByUserId(uid)?.balanceMinor)
    }

    @Test
    fun approvedDepositWithAReceiptRaisesTheBalance() = runBlocking {
        val (uid, phone) = StandInSupport.newCustomer("AFN")
        repository.login(phone, NEW_PASSWORD).getOrThrow()
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        val receipt = Uri.parse("content://receipts.test/${key()}")
        ShadowContentResolver.registerProviderInternal("receipts.test", PngProvider())
        shadowOf(context.contentResolver).registerInputStream(receipt, png.inputStream())
        val deposit = repository.submitDepositRequest(uid, 1200, "HS-${key()}", "", receipt.toString(), key(), "pm_afn_hesab", 1).getOrThrow()

        val manager = managerLogin()
        repository.adminReviewDeposit(manager, deposit.id, true, "").getOrThrow()
        assertEquals(1200L, dao.getWalletByUserId(uid)?.balanceMinor)
        assertArrayEquals(png, repository.adminDownloadReceipt(manager, deposit).getOrThrow())
    }

    @Test
    fun offlineRefusesAFinancialActionWithTheAppsMessage() = runBlocking {
        repository.setSimulatedOffline(true)
        try {
            assertEquals(
                "اتصال اینترنت برقرار نیست. انجام عملیات مالی و مدیریتی در حالت آفلاین مجاز نیست.",
                order(StandInSupport.key()).exceptionOrNull()?.message,
            )
        } finally {
            repository.setSimulatedOffline(false)
        }
    }
}
