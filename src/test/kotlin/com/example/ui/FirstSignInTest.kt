/*
 * The first-sign-in jobs through MainActivity against the backend stand-in: recovery and
 * assisted-provisioning requests reaching the manager's queue, a manager's one-time code setting
 * the password, and a first sign-in that asks for the wallet currency. Setup that needs the
 * manager runs before the activity starts and signs out again, so the app starts signed out.
 */
package com.example.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import com.example.StandInSupport
import com.example.data.remote.AccountAssistanceOperator
import com.example.data.remote.JahanApi
import com.example.ui.screens.guestRequest
import io.ktor.http.HttpMethod
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirstSignInTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The running activity, null until start launches it.
     */
    private var activity: ActivityScenario<MainActivity>? = null

    // Closed after each test, so its foreground refresh cannot act on the next test's session.
    @After
    fun close() {
        activity?.close()
    }

    /**
     * The setup runs and the session is signed out before the activity is launched, so the app
     * reads a signed-out state. The setup's result, such as a phone or a code, is handed back to
     * the test.
     */
    private fun <T> start(setup: suspend () -> T): T {
        StandInSupport.await()
        // also runs only when setup returns normally; if setup throws, the exception ends the test
        // before any launch.
        val value = runBlocking { setup().also { StandInSupport.signOut() } }
        activity = ActivityScenario.launch(MainActivity::class.java)
        return value
    }

    private fun openLogin() {
        // The tab and the login field appear only after composition and navigation settle, so each
        // step waits for its tag before acting.
        compose.waitForTag("bottom_nav_orders")
        compose.onNodeWithTag("bottom_nav_orders").performClick()
        compose.waitForTag("login_identifier_input")
    }

    @Test
    fun recoveryAndProvisioningRequestsReachTheManagersQueue() {
        start { }
        // One fresh phone asks for recovery and the other registers, so both are new to the queue.
        val (lost, newcomer) = StandInSupport.newPhone() to StandInSupport.newPhone()
        openLogin()
        compose.onNodeWithText("بازیابی حساب؟").performClick()
        compose.onNodeWithText("شماره موبایل یا ایمیل ثبت‌شده").performTextInput(lost)
        compose.onNodeWithText("ارسال درخواست").performClick()
        // A substring match is used because the confirmation goes on with the phone after this
        // text.
        compose.waitForText("درخواست بازیابی حساب برای شماره", substring = true)
        compose.scrollTo("ایجاد حساب جدید").performClick()
        compose.onNodeWithTag("register_name_input").performTextInput("زهرا نوری")
        compose.onNodeWithTag("register_phone_input").performTextInput(newcomer)
        compose.onNodeWithTag("register_password_input").performTextInput("Newcomer#2024")
        // The submit button can sit below the form, so it is scrolled to by its tag first.
        compose.scrollTo("register_submit_button", byTag = true).performClick()
        // After submit, a second confirmation button appears and must be pressed before the
        // request is sent.
        compose.waitForText("ارسال درخواست تایید")
        compose.onNodeWithText("ارسال درخواست تایید").performClick()
        compose.waitForText("درخواست ایجاد و تایید حساب", substring = true)
        // The manager signs in directly rather than through the UI, and only the phones of the
        // queued requests are compared.
        val queued = runBlocking { AccountAssistanceOperator(StandInSupport.signInManager()).list().requests.map { it.phone } }
        // containsAll is used because the queue can also hold requests from other tests.
        assertTrue(queued.containsAll(listOf(lost, newcomer)))
    }

    @Test
    fun managersOneTimeCodeSetsThePassword() {
        val (phone, code) = start {
            StandInSupport.signInManager()
            val phone = StandInSupport.newPhone()
            // The manager endpoint creates a customer who is already identity- and phone-verified,
            // and its JSON reply carries the one-time code in the "code" field; setup returns the
            // phone and that code as a pair.
            phone to JahanApi.json.parseToJsonElement(JahanApi.request(HttpMethod.Post, "/api/manager/customers/create", buildJsonObject {
                put("name", "مشتری حضوری"); put("phone", phone); put("nationalId", "556677")
                put("currency", "AFN"); put("identityVerified", true); put("phoneVerified", true)
            }).data).jsonObject.getValue("code").jsonPrimitive.content
        }
        openLogin()
        compose.onNodeWithText("بازیابی حساب؟").performClick()
        compose.onNodeWithText("کد مدیر دارم").performClick()
        // These two fields are found by content description, not by test tag.
        compose.onNodeWithContentDescription("manager_activation_code").performTextInput(code)
        compose.onNodeWithContentDescription("manager_activation_password").performTextInput(StandInSupport.NEW_PASSWORD)
        compose.onNodeWithText("فعال‌سازی").performClick()
        compose.waitForText("رمز ثبت شد", substring = true)
        // After the code has set the password, an ordinary sign-in with that password must
        // succeed.
        compose.signIn(phone, StandInSupport.NEW_PASSWORD)
        compose.waitForText("موجودی")
    }

    @Test
    fun firstSignInAsksForTheWalletCurrency() {
        val phone = start {
            val phone = StandInSupport.newPhone()
            // The applicant registers through the guest request path, with the password the test
            // later signs in with.
            guestRequest("auth/register", JSONObject(mapOf("name" to "سینا احمدی", "phone" to phone, "nationalId" to "990011",
                "province" to "هرات", "password" to StandInSupport.NEW_PASSWORD, "confirmation" to StandInSupport.NEW_PASSWORD)))
            StandInSupport.signInManager()
            // The regex works on the raw JSON text: \Q…\E makes the phone match literally, and
            // [^}]* keeps "id" and "phone" inside one object. For example, in
            // {"id":"r7","name":"…","phone":"0799…"} it captures r7, but only when "id" comes
            // before "phone".
            val id = Regex("\"id\":\"([^\"]+)\"[^}]*\"phone\":\"\\Q$phone\\E\"")
                .find(JahanApi.request(HttpMethod.Get, "/api/manager/registrations").data)!!.groupValues[1]
            // Approving with both verification flags and the verified phone lets the applicant
            // sign in, still without a wallet currency.
            JahanApi.request(HttpMethod.Post, "/api/manager/registrations/$id", buildJsonObject {
                put("action", "approve"); put("phoneVerified", true); put("identityVerified", true); put("verifiedPhone", phone)
            })
            phone
        }
        compose.signIn(phone, StandInSupport.NEW_PASSWORD)
        // On this first sign-in the app asks for the wallet currency before showing the balance;
        // USD is chosen.
        compose.waitForTag("currency_option_USD")
        compose.onNodeWithTag("currency_option_USD").performClick()
        compose.onNodeWithTag("confirm_currency_button").performClick()
        // A substring match is used because the currency name appears inside a longer text once
        // USD is set.
        compose.waitForText("دالر", substring = true)
        compose.waitForText("موجودی")
    }
}
