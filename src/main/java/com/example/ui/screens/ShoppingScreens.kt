/*
 * Checkout and the order confirmation, the end of every purchase (game details, internet packages
 * and mobile recharge lead here): the recipient or player id, notes, the price in the wallet
 * currency, paid with a remembered idempotency key; then the order just placed. Like the other
 * screens they draw from the shared app state and report every action through callbacks.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.domain.model.Currency
import com.example.domain.model.Order
import com.example.domain.model.formatCurrencyAmount
import com.example.ui.ArianaAppUiState
import com.example.ui.AuthUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.AppTextField
import com.example.ui.components.EmptyState
import com.example.ui.components.PrimaryButton
import com.example.ui.components.ReferencePanel
import com.example.ui.components.SecondaryButton
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography
import java.util.UUID

/**
 * Checkout of one product: the recipient (the player id when the game asks for one, else a mobile
 * number, the customer's own by default), notes and the price in the wallet currency, or the custom
 * amount. onPay gets recipient, notes, the idempotency key remembered for this checkout, and the
 * currency and price the customer saw, so the server refuses the order if either has changed.
 */
@Composable
fun CheckoutScreen(
    state: ArianaAppUiState,
    productId: String,
    customAmountMinor: Long?,
    initialRecipient: String?,
    onBack: () -> Unit,
    onPay: (recipient: String, notes: String, idempotencyKey: String, currency: Currency, priceMinor: Long) -> Unit
) {
    val user = (state.authState as? AuthUiState.Authenticated)?.user ?: return
    val product = state.products.firstOrNull { it.id == productId }
    val game = state.games.firstOrNull { it.id == product?.gameId }
    val needsPlayerId = game?.requiresPlayerId == true
    val currency = state.wallet?.currency ?: user.currency
    val price = customAmountMinor ?: product?.priceFor(currency) ?: 0L
    var recipient by rememberSaveable { mutableStateOf(initialRecipient ?: if (needsPlayerId) "" else user.phone) }
    var notes by rememberSaveable { mutableStateOf("") }
    val idempotencyKey = rememberSaveable { UUID.randomUUID().toString() }
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "تکمیل خرید", showBack = true, onBackClick = onBack)
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (product == null) {
                EmptyState("بسته یافت نشد", "این بسته دیگر در کاتالوگ نیست.")
                return@Column
            }
            ReferencePanel {
                Text(game?.name ?: product.title, style = ArianaTypography.CardTitle)
                Text(product.title, style = ArianaTypography.Secondary)
                Text(formatCurrencyAmount(price, currency), style = ArianaTypography.SectionHeading.copy(color = ArianaColors.PrimaryBlue))
                state.wallet?.let { Text("موجودی کیف پول: " + formatCurrencyAmount(it.balanceMinor, it.currency), style = ArianaTypography.Caption) }
            }
            AppTextField(
                recipient, { recipient = it },
                if (needsPlayerId) "شناسه بازیکن" else "شماره موبایل گیرنده",
                if (needsPlayerId) "آیدی بازیکن در بازی" else "0700123456",
                keyboardType = if (needsPlayerId) KeyboardType.Text else KeyboardType.Phone,
                testTag = "checkout_recipient_input"
            )
            AppTextField(notes, { notes = it }, "یادداشت (اختیاری)", "توضیح برای پشتیبانی", testTag = "checkout_notes_input")
            PrimaryButton(
                "پرداخت و ثبت سفارش",
                { onPay(recipient, notes, idempotencyKey, currency, price) },
                enabled = state.isOnline && recipient.isNotBlank(),
                isLoading = state.actionInProgress,
                testTag = "checkout_pay_button"
            )
        }
    }
}

/** The order just placed (the view model's lastCreatedOrder), with links onward. */
@Composable
fun OrderConfirmationScreen(order: Order?, onOpenDetails: () -> Unit, onOpenOrders: () -> Unit, onHome: () -> Unit) {
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "سفارش ثبت شد")
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (order != null) OrderSummary(order)
            PrimaryButton("جزئیات سفارش", onOpenDetails, testTag = "confirmation_details_button")
            SecondaryButton("سفارش‌های من", onOpenOrders)
            SecondaryButton("بازگشت به خانه", onHome)
        }
    }
}
