/*
 * Opens the Room database the way the app does and writes and reads through ArianaDao, so the
 * checked-in schema (ArianaDatabase_Impl, ArianaDao_Impl) is proved at run time: an order placed
 * from a funded wallet debits it and writes its history, and a deposit review is stored. A cache
 * file left at a version with no migration path is rebuilt instead of failing the open.
 */
package com.example.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArianaDatabaseTest {
    @Test
    fun orderDebitsWalletWithHistoryAndDepositReviewIsStored() = runBlocking {
        val dao = ArianaDatabase.getInstance(ApplicationProvider.getApplicationContext()).arianaDao()
        dao.insertUser(UserEntity("u1", "علی", "+93700000001", "", "", "customer", "AFN", true, null, 1L))
        dao.insertWallet(WalletEntity("w1", "u1", "AFN", 500L, 1L))
        dao.insertProduct(ProductPackageEntity("p1", "g1", null, "60 UC", "", "uc", "60", null, "", 120L, 150L, 9000L, true, 1))

        val order = dao.placeOrderAtomically("u1", "p1", "5123", "", "key-1")
        assertEquals(order, dao.observeUserOrders("u1").first().single())
        assertEquals(380L, dao.getWalletByUserId("u1")!!.balanceMinor)
        assertEquals("processing", dao.observeOrderHistory(order.id).first().single().toStatus)
        assertEquals(order, dao.placeOrderAtomically("u1", "p1", "5123", "", "key-1"))

        dao.insertDepositRequest(DepositRequestEntity("d1", "u1", "علی", "AFN", 1000L, "ref", "", null, "pending", "old", 2L, null))
        dao.updateDepositStatus("d1", "approved", null, 3L)
        val deposit = dao.getDepositById("d1")!!
        assertEquals("approved" to 3L, deposit.status to deposit.reviewedAtEpochMs)
        assertNull(deposit.adminNote)
    }

    @Test
    fun cacheLeftAtAnotherVersionIsRebuilt() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The one instance of the process is dropped so that getInstance opens the file anew.
        ArianaDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val database = ArianaDatabase.getInstance(context)
        val file = context.getDatabasePath(database.openHelper.databaseName!!)
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.execSQL("CREATE TABLE products (id TEXT)"); it.version = 5 }

        val dao = database.arianaDao()
        dao.insertWallet(WalletEntity("w5", "u5", "AFN", 70L, 1L))
        assertEquals(70L, dao.getWalletByUserId("u5")!!.balanceMinor)
    }
}
