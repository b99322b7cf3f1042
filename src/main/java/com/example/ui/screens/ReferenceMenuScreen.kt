/*
 * Two Compose screens: a menu that lists navigation destinations as tappable rows, and a finance
 * summary that shows the wallet balance. The menu hands each row's route string to onSelect and
 * leaves the actual navigation to the caller. The finance screen only reads wallet and auth data
 * from ArianaAppUiState and forwards its single button tap to onTransactions. Neither screen holds
 * state of its own beyond the menu's remembered scroll position.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.domain.model.Currency
import com.example.domain.model.formatCurrencyAmount
import com.example.ui.ArianaAppUiState
import com.example.ui.AuthUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.PrimaryButton
import com.example.ui.components.ReferencePanel
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

@Composable
fun ReferenceMenuScreen(
    onBack: () -> Unit,
    onSelect: (String) -> Unit,
    isAdmin: Boolean = false
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
    ) {
        AppHeader(title = "منو", showBack = true, onBackClick = onBack)
        // The scroll state is remembered across recompositions, so the list keeps its position
        // while the composable stays in the composition.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            ReferencePanel {
                // Each pair is label to route. The admin entry is appended last and only when
                // isAdmin is true, so a regular user sees ten rows and an admin sees eleven.
                val items = listOf(
                    "خانه" to "home",
                    "گزارش مالی" to "finance",
                    "تراکنش‌ها" to "transactions",
                    "سفارش‌ها" to "orders",
                    "افزایش موجودی" to "deposit",
                    "اعلان‌ها" to "notifications",
                    "حساب کاربری" to "profile",
                    "خدمات" to "services",
                    "همهٔ بسته‌ها" to "search",
                    "پشتیبانی" to "support"
                ) + if (isAdmin) listOf("پنل مدیریت" to "admin") else emptyList()
                // Padding comes after clickable in the modifier chain, so the whole padded row
                // area responds to a tap, not just the text.
                items.forEachIndexed { index, (label, route) ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(route) }
                            .padding(horizontal = 10.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(label, Modifier.weight(1f), style = ArianaTypography.BodyMedium)
                        Text("‹", color = ArianaColors.PrimaryBlue)
                    }
                    // Dividers go only between rows: ten items give nine dividers, and eleven
                    // items give ten, with none after the last row.
                    if (index != items.lastIndex) HorizontalDivider(color = ArianaColors.Border)
                }
            }
        }
    }
}

/**
 * The state is only read here; the sole action leaves through onTransactions.
 */
@Composable
fun ReferenceFinanceScreen(state: ArianaAppUiState, onBack: () -> Unit, onTransactions: () -> Unit) {
    val authenticated = state.authState as? AuthUiState.Authenticated
    // Currency falls back in order: the wallet's currency, then the authenticated user's currency,
    // then AFN. For example, a null wallet with a non-authenticated state yields AFN.
    val currency = state.wallet?.currency ?: authenticated?.user?.currency ?: Currency.AFN
    Column(
        Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
    ) {
        AppHeader(title = "گزارش مالی", showBack = true, onBackClick = onBack)
        Box(Modifier.padding(16.dp)) {
            ReferencePanel {
                Text("موجودی کیف پول", style = ArianaTypography.BodyMedium)
                // A missing wallet shows a balance of zero minor units, formatted in the currency
                // chosen above.
                Text(
                    formatCurrencyAmount(state.wallet?.balanceMinor ?: 0L, currency),
                    modifier = Modifier.padding(vertical = 14.dp),
                    style = ArianaTypography.ScreenTitle.copy(fontSize = 28.sp)
                )
                PrimaryButton("مشاهده تراکنش‌ها", onTransactions)
            }
        }
    }
}
