/*
 * The remote layer (JahanRemoteDataSource, JahanApi, AccountAssistanceOperator) against the backend
 * stand-in: a seeded customer signs in and reads own profile and wallet, and the session survives a
 * restart; a wrong password gives the text the app shows; the owner's TOTP code raises the session to
 * aal2; a customer cannot read another customer's rows.
 */
package com.example.data.remote

import androidx.test.core.app.ApplicationProvider
import com.example.StandInSupport
import com.example.domain.model.AuthErrorTranslator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteLayerTest {
    private val remote = JahanRemoteDataSource()

    @Before
    fun start() {
        StandInSupport.await()
        JahanApi.initialize(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun customerReadsOwnProfileAndWallet() = runBlocking {
        val uid = remote.signInWithPhone(StandInSupport.CUSTOMER_PHONE, StandInSupport.CUSTOMER_PASSWORD)
        JahanApi.initialize(ApplicationProvider.getApplicationContext())
        assertEquals(uid, remote.awaitRestoredSessionUserId())
        assertEquals("customer", remote.fetchProfile(uid)?.role)
        assertEquals(5000L, remote.fetchUserWallet(uid)?.balanceMinor)
    }

    @Test
    fun wrongPasswordShowsTheCredentialsError() = runBlocking {
        val error = runCatching { remote.signInWithEmail("customer@demo.example", "wrong-password") }.exceptionOrNull()
        assertEquals(400, (error as JahanApiException).statusCode)
        assertEquals("شماره موبایل یا رمز عبور نادرست است.", AuthErrorTranslator.toDariMessage(error))
        assertEquals(null, JahanApi.currentUserOrNull())
    }

    @Test
    fun managerTotpRaisesTheSessionToAal2() = runBlocking {
        val uid = remote.signInWithEmail(StandInSupport.MANAGER_EMAIL, StandInSupport.MANAGER_PASSWORD)
        assertFalse(JahanApi.mfaActive)
        val operator = AccountAssistanceOperator(uid)
        val factor = operator.mfaStatus().factors.single()
        operator.verify(factor.id, StandInSupport.totp(StandInSupport.MANAGER_TOTP_SECRET))
        assertTrue(JahanApi.mfaActive && operator.hasVerifiedSession())
    }

    @Test
    fun customerCannotReadAnotherCustomersRows() = runBlocking {
        val uid = remote.signInWithPhone(StandInSupport.CUSTOMER_PHONE, StandInSupport.CUSTOMER_PASSWORD)
        val otherCustomer = "3f2504e0-4f89-41d3-9a0c-0305e82c3301" // customer2 in stubs/seed.json
        val error = runCatching { remote.fetchProfile(otherCustomer) }.exceptionOrNull()
        assertEquals(403, (error as JahanApiException).statusCode)
        assertEquals(listOf(uid), remote.fetchAllWallets().map { it.userId })
    }
}
