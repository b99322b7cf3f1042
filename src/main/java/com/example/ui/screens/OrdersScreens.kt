/*
 * The customer's orders: the list of the user's orders, newest first, each opening its details, and
 * the details of one order with its status history. The summary card is shared with the order
 * confirmation.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.domain.model.Order
import com.example.domain.model.OrderStatus
import com.example.domain.model.OrderStatusHistoryItem
import com.example.domain.model.formatCurrencyAmount
import com.example.ui.ArianaAppUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.EmptyState
import com.example.ui.components.ReferencePanel
import com.example.ui.components.formatPersianDateTime
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography

@Composable
fun OrdersScreen(state: ArianaAppUiState, onOpenOrder: (String) -> Unit) {
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "سفارش‌های من")
        LazyColumn(
            contentPadding = PaddingValues(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            if (state.userOrders.isEmpty()) {
                item { EmptyState("سفارشی ثبت نشده است", "سفارش‌های شما پس از خرید اینجا نمایش داده می‌شوند.", Icons.Outlined.ReceiptLong) }
            }
            items(state.userOrders.sortedByDescending { it.createdAtEpochMs }, key = { it.id }) { order ->
                OrderSummary(order, Modifier.clickable { onOpenOrder(order.id) })
            }
        }
    }
}

/** One order and its status changes, oldest first; a missing order shows only the header. */
@Composable
fun OrderDetailsScreen(order: Order?, history: List<OrderStatusHistoryItem>, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "جزئیات سفارش", showBack = true, onBackClick = onBack)
        if (order == null) return@Column
        LazyColumn(
            contentPadding = PaddingValues(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item { OrderSummary(order) }
            if (order.notes.isNotBlank()) item { Text("یادداشت: ${order.notes}", style = ArianaTypography.Secondary) }
            order.rejectionReason?.let { item { Text("دلیل رد: $it", style = ArianaTypography.Secondary.copy(color = ArianaColors.Error)) } }
            item { Text("تاریخچهٔ وضعیت", style = ArianaTypography.SectionHeading) }
            items(history.sortedBy { it.createdAtEpochMs }, key = { it.id }) { step ->
                ReferencePanel {
                    Text(listOfNotNull(step.fromStatus?.persianLabel, step.toStatus.persianLabel).joinToString(" ← "), style = ArianaTypography.BodyMedium)
                    if (step.note.isNotBlank()) Text(step.note, style = ArianaTypography.Secondary)
                    Text(formatPersianDateTime(step.createdAtEpochMs), style = ArianaTypography.Caption)
                }
            }
        }
    }
}

@Composable
fun OrderSummary(order: Order, modifier: Modifier = Modifier) {
    ReferencePanel(modifier) {
        Text("${order.productTitle} • ${order.packageLabel}", style = ArianaTypography.CardTitle)
        Text("شماره سفارش: ${order.orderNumber}", style = ArianaTypography.Secondary)
        Text("گیرنده: ${order.recipientId}", style = ArianaTypography.Secondary)
        Text(formatCurrencyAmount(order.priceMinor, order.currency), style = ArianaTypography.BodyMedium.copy(color = ArianaColors.PrimaryBlue))
        Text(
            order.status.persianLabel,
            style = ArianaTypography.Caption.copy(
                color = when (order.status) {
                    OrderStatus.COMPLETED -> ArianaColors.Success
                    OrderStatus.CANCELLED -> ArianaColors.Error
                    else -> ArianaColors.Pending
                }
            )
        )
        Text(formatPersianDateTime(order.createdAtEpochMs), style = ArianaTypography.Caption)
    }
}
