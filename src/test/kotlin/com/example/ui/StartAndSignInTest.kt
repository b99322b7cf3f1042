/*
 * The start and sign-in jobs through MainActivity against the backend stand-in: the guest
 * storefront with the stand-in's catalog, a customer signing in to Home with the wallet balance,
 * and a wrong password showing the app's error.
 */
package com.example.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.example.MainActivity
import com.example.StandInSupport
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    init {
        StandInSupport.await()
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
    fun wrongPasswordShowsTheError() {
        compose.signIn(StandInSupport.CUSTOMER_PHONE, "wrong-password")
        compose.waitForText("نادرست", substring = true)
    }
}
