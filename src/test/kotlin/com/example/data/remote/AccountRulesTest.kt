/*
 * The stand-in's account rules through the app's remote classes: an assisted provisioning request
 * reviewed by the manager gives a one-time code that opens an account able to sign in; the guest
 * store (store.example, through guestRequest) shows the catalog and its sign-up lands in the manager's registrations,
 * whose approval opens the account; a broadcast reaches a customer's notifications (the owner's
 * activation is in ui/ManagerSecurityTest, as the stand-in has one owner per run).
 */
package com.example.data.remote

import androidx.test.core.app.ApplicationProvider
import com.example.StandInSupport
import com.example.StandInSupport.NEW_PASSWORD
import com.example.StandInSupport.key
import com.example.StandInSupport.refused
import com.example.ui.screens.guestRequest
import io.ktor.http.HttpMethod
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each test works against the running backend through the app's own remote classes and makes a
 * fresh phone or customer, so a test that changes state never touches the seeded accounts or
 * depends on another test's data.
 */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    private val remote = JahanRemoteDataSource()

    @Before
    fun start() {
        // Blocks until port 443 on the local host accepts a connection, retrying for up to 30
        // seconds. JahanApi must be initialized after that and before any request is sent.
        StandInSupport.await()
        JahanApi.initialize(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun reviewedAssistanceRequestGivesACodeThatOpensAnAccount() = runBlocking {
        val phone = StandInSupport.newPhone()
        remote.submitAccountAssistanceRequestRpc(SubmitAccountAssistanceRpcParams(phone, "کریم رحیمی", "USD", "account_provisioning", ""))
        // signInManager also raises the manager's session to aal2 with its seeded TOTP factor, and
        // every later call in this test runs under that session until the customer signs in.
        val operator = AccountAssistanceOperator(StandInSupport.signInManager())
        // The list may hold other tests' requests, so the fresh phone picks out this one.
        val request = operator.list().requests.single { it.phone == phone }
        val code = operator.review(request.id, approve = true, identityVerified = true)!!.code
        remote.redeemAdminCode(code, NEW_PASSWORD)
        // A code opens one account only: a second redemption is refused with invalid_code.
        assertEquals("invalid_code", refused { remote.redeemAdminCode(code, NEW_PASSWORD) }.code)
        val uid = remote.signInWithPhone(phone, NEW_PASSWORD)
        // The wallet takes the currency asked for in the assistance request.
        assertEquals("USD", remote.fetchUserWallet(uid)?.currency)
    }

    @Test
    fun guestStoreShowsTheCatalogAndItsSignUpReachesTheManager() = runBlocking {
        // guestRequest needs no sign-in. The storefront answer is one JSON array that mixes
        // product rows with banner rows.
        val rows = JahanApi.json.parseToJsonElement(guestRequest("storefront")).jsonArray.map { it.jsonObject }
        val pubg = rows.single { it["id"]?.jsonPrimitive?.content == "prod_pubg_60" }
        // A JsonPrimitive's toString quotes a string but not a number, so this also checks that
        // the price is sent as a number.
        assertEquals("90", pubg["price_afn"].toString())
        assertTrue(rows.any { it["kind"]?.jsonPrimitive?.content == "banner" })

        val phone = StandInSupport.newPhone()
        guestRequest("auth/register", JSONObject(mapOf("name" to "نوید", "phone" to phone, "nationalId" to "778899",
            "province" to "کابل", "password" to NEW_PASSWORD, "confirmation" to NEW_PASSWORD)))
        StandInSupport.signInManager()
        // The registration is found by its fresh phone among every registration listed.
        val registrations = JahanApi.json.parseToJsonElement(JahanApi.request(HttpMethod.Get, "/api/manager/registrations").data).jsonArray
        val id = registrations.single { it.jsonObject["phone"]?.jsonPrimitive?.content == phone }.jsonObject.getValue("id").jsonPrimitive.content
        JahanApi.request(HttpMethod.Post, "/api/manager/registrations/$id", buildJsonObject {
            put("action", "approve"); put("phoneVerified", true); put("identityVerified", true); put("verifiedPhone", phone)
        })
        val uid = remote.signInWithPhone(phone, NEW_PASSWORD)
        // The registration gave no currency, so the approved account still has its currency choice
        // pending.
        assertEquals(true, remote.fetchProfile(uid)?.currencySelectionPending)
    }

    @Test
    fun broadcastReachesTheCustomersNotifications() = runBlocking {
        // newCustomer leaves the manager signed in, so both notifications below are sent as the
        // manager.
        val (uid, phone) = StandInSupport.newCustomer()
        val title = "خبر ${key()}"
        remote.sendAdminNotification(uid, title, "برای یک مشتری")
        // A null recipient sends to every customer. The set comparison below ignores the order of
        // the two titles.
        remote.sendAdminNotification(null, "$title همه", "برای همه")
        remote.signInWithPhone(phone, NEW_PASSWORD)
        assertEquals(setOf(title, "$title همه"), remote.fetchNotifications(uid).map { it.title }.toSet())
    }
}
