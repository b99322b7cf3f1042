/*
 * The manager's screens: the dashboard, the orders list and an order's detail, and the deposit
 * requests. The dashboard holds the two-step unlock: until the session is verified (aal2) the
 * assistance dialog asks for the authenticator code, and once it is, the admin data is fetched and
 * the server's counts, the completed sales per currency, the treasury panel, the account-assistance
 * queue and the links to the other admin screens show. Screens report through callbacks only.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.remote.AccountAssistanceOperator
import com.example.domain.model.UserProfile
import com.example.ui.ArianaAppUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.SecondaryButton
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography

/**
 * onSelect gets a key of the admin screen to open: "orders" (with "orders_pending" for the open
 * ones), "deposits", "users", "catalog", "payment_methods", "reports" or "broadcast".
 */
@Composable
fun AdminDashboardScreen(
    state: ArianaAppUiState,
    user: UserProfile,
    onVerified: () -> Unit,
    onLogout: () -> Unit,
    onSelect: (String) -> Unit
) {
    val operator = remember(user.id) { AccountAssistanceOperator(user.id) }
    val verified by remember(operator) { operator.observeVerifiedSession() }
        .collectAsStateWithLifecycle(operator.hasVerifiedSession())
    // Every verification (and the first sight of an already verified session) fetches the admin data.
    LaunchedEffect(verified) { if (verified) onVerified() }
    var queueOpen by remember { mutableStateOf(false) }
    if (!verified) AdminAccountAssistanceDialog(operator, onClose = onLogout, unlockOnly = true)
    else if (queueOpen) AdminAccountAssistanceDialog(operator, onClose = { queueOpen = false })
    // The server answers managers only at aal2, so nothing is fetched before the unlock.
    val adminId = user.id.takeIf { verified }
    val counts = rememberAdminDashboardCounts(adminId)
    Column(
        Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = ArianaSpacing.ScreenHorizontal),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        AppHeader("پیشخوان مدیریت", subtitle = user.fullName)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DashboardCount("سفارش‌های باز", counts?.openOrders, "dashboard_open_orders", Modifier.weight(1f)) { onSelect("orders_pending") }
            DashboardCount("شارژهای در انتظار", counts?.pendingDeposits, "dashboard_pending_deposits", Modifier.weight(1f)) { onSelect("deposits") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DashboardCount("همه سفارش‌ها", counts?.totalOrders, "dashboard_total_orders", Modifier.weight(1f)) { onSelect("orders") }
            DashboardCount("تکمیل‌شده", counts?.completedOrders, "dashboard_completed_orders", Modifier.weight(1f)) { onSelect("orders") }
            DashboardCount("مشتریان", counts?.customers, "dashboard_customers", Modifier.weight(1f)) { onSelect("users") }
        }
        DashboardSalesByCurrency(adminId)
        if (verified) {
            TreasuryPanel()
            SecondaryButton("درخواست‌های حساب", { queueOpen = true })
        }
        listOf(
            "orders" to "مدیریت سفارش‌ها", "deposits" to "درخواست‌های شارژ", "users" to "مشتریان",
            "catalog" to "فروشگاه و بسته‌ها", "payment_methods" to "روش‌های پرداخت",
            "reports" to "گزارش‌ها و دفتر مالی", "broadcast" to "اعلان و تنظیمات"
        ).forEach { (key, label) -> SecondaryButton(label, { onSelect(key) }) }
    }
}

@Composable
private fun DashboardCount(label: String, value: Long?, tag: String, modifier: Modifier, onClick: () -> Unit) {
    Surface(
        modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = ArianaColors.Surface
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(value?.toString() ?: "—", Modifier.testTag(tag), style = ArianaTypography.SectionHeading)
            Text(label, style = ArianaTypography.Secondary)
        }
    }
}
