/*
 * The start and sign-in jobs through MainActivity against the backend stand-in: the guest
 * storefront with the stand-in's catalog, a guest's application reaching the manager's review, a
 * customer signing in to Home with the wallet balance, and a wrong password showing the app's error.
 */
package com.example.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.MainActivity
import com.example.data.remote.JahanApi
import io.ktor.http.HttpMethod
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import com.example.StandInSupport
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // The rule starts the app after this, so it starts without the last test's stored user.
    init {
        StandInSupport.await()
        runBlocking { StandInSupport.signOut() }
    }

    @Test
    fun startsAtTheGuestStorefrontWithTheStandInsCatalog() {
        compose.waitForText("PUBG Mobile")
        compose.printScreen()
    }

    @Test
    fun customerSignsInToHomeWithTheWalletBalance() {
        compose.signIn(StandInSupport.CUSTOMER_PHONE, StandInSupport.CUSTOMER_PASSWORD)
        compose.waitForText("5,000", substring = true)
    }

    @Test
    fun guestApplicationReachesTheManagersReview() {
        compose.waitForText("PUBG Mobile")
        compose.onNodeWithContentDescription("جهان نت").performClick()
        compose.onNodeWithText("درخواست ثبت‌نام").performClick()
        val phone = StandInSupport.newPhone()
        val answers = listOf("علی رضایی", phone, "1402-0101-12345", "کابل", "Applicant#2024", "Applicant#2024")
        listOf("نام و تخلص", "شماره موبایل", "شماره تذکره", "ولایت (اختیاری)", "رمز عبور", "تأیید رمز عبور")
            .forEachIndexed { i, label -> compose.scrollTo(label).performTextInput(answers[i]) }
        compose.scrollTo("ارسال درخواست ثبت‌نام").performClick()
        compose.waitForText("درخواست ثبت‌نام شما ثبت شد", substring = true)
        val pending = runBlocking {
            StandInSupport.signInManager()
            JahanApi.request(HttpMethod.Get, "/api/manager/registrations").data
        }
        assertTrue(pending.contains(phone))
    }

    @Test
    fun wrongPasswordShowsTheError() {
        compose.signIn(StandInSupport.CUSTOMER_PHONE, "wrong-password")
        compose.waitForText("نادرست", substring = true)
    }
}
