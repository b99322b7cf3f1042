/*
 * The stand-in's deposit and payment-method rules through JahanRemoteDataSource and
 * PaymentMethodsRemote: a deposit needs its uploaded receipt, the current method revision and an
 * unused reference, and the manager's approval credits the wallet once and keeps the method
 * snapshot; a payment method is saved and archived against the revision last read.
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

/**
 * Every test runs against the live backend, so each one works on a fresh customer or a newly
 * created method.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentRulesTest {
    private val remote = JahanRemoteDataSource()

    @Before
    fun start() {
        StandInSupport.await()
        JahanApi.initialize(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun depositWithReceiptIsApprovedOnceAndCredits() = runBlocking {
        // A fresh AFN customer starts at zero, so its balance after approval is exactly what the
        // approval credited.
        val (uid, phone) = StandInSupport.newCustomer("AFN")
        remote.signInWithPhone(phone, NEW_PASSWORD)
        val receipt = remote.uploadReceipt(uid, "${key()}.png", byteArrayOf(1, 2, 3), "image/png")
        val reference = "HS-${key()}"
        // Each refused call below changes one argument and uses a fresh id, and a fresh reference
        // where the reference is not under test, so only the rule being tested can cause the
        // refusal.
        suspend fun submit(id: String, revision: Int = 1, ref: String = reference, path: String? = receipt) =
            remote.submitDepositRequest(id, "pm_afn_hesab", revision, 1500, ref, "", path)
        val id = key()
        assertEquals("pending", submit(id).status)
        assertEquals("deposit_receipt_invalid", refused { submit(key(), ref = "HS-${key()}", path = null) }.code)
        assertEquals("payment_method_changed", refused { submit(key(), revision = 2, ref = "HS-${key()}") }.code)
        // References are compared without regard to case, so the lowercase copy counts as a
        // duplicate.
        assertEquals("deposit_duplicate", refused { submit(key(), ref = reference.lowercase()) }.code)

        val manager = StandInSupport.signInManager()
        val approve = AdminReviewDepositRpcParams(id, true, "")
        remote.adminReviewDepositRpc(approve)
        // A second review of the same deposit is refused with 409, so the wallet is credited once:
        // 0 + 1500 = 1500.
        assertEquals(409, refused { remote.adminReviewDepositRpc(approve) }.statusCode)
        assertEquals(1500L, remote.fetchUserWallet(uid)?.balanceMinor)
        // The deposit keeps the revision it was submitted against, not the method's current one.
        assertEquals(1, PaymentMethodsRemote().snapshot(manager, id)?.revision)
    }

    @Test
    fun paymentMethodSavesAndArchivesAgainstItsRevision() = runBlocking {
        val manager = StandInSupport.signInManager()
        val methods = PaymentMethodsRemote()
        val draft = PaymentMethodDraft("حساب آزمایشی", "0799000000", "Jahan Net", "", null, "TOMAN", true, 5)
        // A null previous method creates a new one at revision 1. Saving against it gives revision
        // 2.
        val created = methods.save(manager, null, draft)
        val edited = methods.save(manager, created, draft.copy(name = "حساب تازه"))
        assertEquals(1 to 2, created.revision to edited.revision)
        // Saving against created, whose revision is now out of date, is refused as a conflict.
        assertTrue("PAYMENT_METHOD_CONFLICT" in refused { methods.save(manager, created, draft) }.message!!)
        methods.archive(manager, edited)
        assertFalse(methods.list(manager, "TOMAN").any { it.id == created.id })
        // Archiving hides the method from the TOMAN list but keeps it in the unfiltered list, with
        // its revision raised to 3.
        assertEquals(3, methods.list(manager).single { it.id == created.id }.revision)
    }
}
