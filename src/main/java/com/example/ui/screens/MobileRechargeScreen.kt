/*
 * Mobile recharge for a typed number with an amount of the customer's choosing: the operator is
 * picked among the catalog's active recharge products, and the amount is typed in the wallet
 * currency.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.domain.model.ServiceType
import com.example.domain.model.parseCurrencyInputToMinor
import com.example.ui.ArianaAppUiState
import com.example.ui.AuthUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.AppTextField
import com.example.ui.components.EmptyState
import com.example.ui.components.PrimaryButton
import com.example.ui.components.SegmentedControl
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing

/**
 * Mobile recharge: one operator's recharge product, the number and an amount of the customer's
 * choosing in the wallet currency. onRecharge gets the product id, the amount in minor units and
 * the number.
 */
@Composable
fun MobileRechargeScreen(state: ArianaAppUiState, onBack: () -> Unit, onRecharge: (String, Long, String) -> Unit) {
    // With no authenticated user the screen draws nothing and returns at once.
    val user = (state.authState as? AuthUiState.Authenticated)?.user ?: return
    // The chosen currency both parses the typed amount and labels the amount field, so the minor
    // units sent always match the wallet when one exists.
    val currency = state.wallet?.currency ?: user.currency
    // Only active mobile-recharge services count, and their ids form a set for the membership test
    // below.
    val rechargeGames = state.games.filter { it.isActive && it.serviceType == ServiceType.MOBILE_RECHARGE }.map { it.id }.toSet()
    // A product is offered only if it is active and belongs to one of those services. Sorting by
    // sortOrder fixes the segment order, and selected indexes into this sorted list.
    val products = state.products.filter { it.isActive && it.gameId in rechargeGames }.sortedBy { it.sortOrder }
    // The index is not reset when the list changes. For example, with selected 2 and the list
    // shrinking to two products, getOrNull yields null and submit stays disabled.
    var selected by remember { mutableIntStateOf(0) }
    var phone by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    val product = products.getOrNull(selected)
    // A null result keeps the submit button disabled and makes its click do nothing.
    val amountMinor = parseCurrencyInputToMinor(amount, currency)
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "شارژ موبایل", showBack = true, onBackClick = onBack)
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // With no recharge product, the empty state replaces the form, and return@Column ends
            // this column's content early.
            if (products.isEmpty()) {
                EmptyState("شارژ موبایل در دسترس نیست", "اپراتوری برای شارژ در کاتالوگ موجود نیست.")
                return@Column
            }
            // Each label is the matching provider's persianName, falling back to the product title
            // when no provider has that providerId. Segment i selects products[i].
            SegmentedControl(products.map { p -> state.providers.firstOrNull { it.id == p.providerId }?.persianName ?: p.title }, selected) { selected = it }
            AppTextField(phone, { phone = it }, "شماره موبایل", "0700123456", keyboardType = KeyboardType.Phone, testTag = "recharge_phone_input")
            AppTextField(amount, { amount = it }, "مبلغ شارژ (${currency.symbolLabel})", "مثلاً 100", keyboardType = KeyboardType.Number, testTag = "recharge_amount_input")
            // The click repeats the product and amount checks because it reads their values from
            // this composition. The number is trimmed before it is sent.
            PrimaryButton(
                "ادامه و پرداخت",
                { if (product != null && amountMinor != null) onRecharge(product.id, amountMinor, phone.trim()) },
                enabled = product != null && amountMinor != null && phone.isNotBlank() && state.isOnline,
                testTag = "recharge_submit_button"
            )
        }
    }
}
