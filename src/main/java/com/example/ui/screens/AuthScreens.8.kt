/*
 * Shows a full-screen step where the user picks an account currency and confirms it. The choice is
 * kept as a currency code and turned back into a Currency entry on every recomposition. The
 * selector writes that code, and the button passes the resolved Currency to the caller's callback.
 * Loading and error state come from the caller, so the screen holds no state beyond the pending
 * choice.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.domain.model.Currency
import com.example.domain.model.UserProfile
import com.example.ui.components.ArianaLogoMark
import com.example.ui.components.CurrencySelector
import com.example.ui.components.ErrorState
import com.example.ui.components.PrimaryButton
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

// Currency selection screen, which lets the user pick a currency and confirm it.

@Composable
fun CurrencySelectionScreen(
    user: UserProfile,
    isLoading: Boolean,
    error: String?,
    onConfirmCurrency: (Currency) -> Unit,
) {
    // The code string is stored instead of the enum value so it survives configuration changes
    // through rememberSaveable. Keying on user.id resets the choice to null when a different user
    // is passed in.
    var selectedCode by rememberSaveable(user.id) { mutableStateOf<String?>(null) }
    // A code that matches no entry, including the initial null, resolves to null and keeps the
    // confirm button disabled.
    val currency = Currency.entries.firstOrNull { it.code == selectedCode }
    // SpaceBetween keeps the button at the bottom while the header and selector stay at the top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(20.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Column {
            Spacer(Modifier.height(16.dp))
            ArianaLogoMark(size = 44.dp)
            Spacer(Modifier.height(16.dp))
            Text("واحد پولی حساب خود را انتخاب کنید", style = ArianaTypography.DisplayHero.copy(fontSize = 23.sp))
            Spacer(Modifier.height(6.dp))
            Text(
                "پس از انتخاب، تمام موجودی، قیمت‌ها، شارژ حساب و سفارشات شما به همین واحد پولی نمایش داده و محاسبه می‌شوند.",
                style = ArianaTypography.Body.copy(color = ArianaColors.TextSecondary),
            )
            Spacer(Modifier.height(22.dp))
            CurrencySelector(currency, { selectedCode = it.code })
            // The error block and its spacer appear only for non-null, non-blank text.
            if (!error.isNullOrBlank()) {
                Spacer(Modifier.height(12.dp))
                ErrorState(error)
            }
        }
        // The button is enabled only once a currency resolves, and the let in onClick skips the
        // callback if currency is null.
        PrimaryButton(
            text = "تأیید و ادامه",
            onClick = { currency?.let(onConfirmCurrency) },
            enabled = currency != null,
            isLoading = isLoading,
            testTag = "confirm_currency_button",
        )
    }
}
