/*
 * The manager's screens: the dashboard, the orders list and an order's detail, and the deposit
 * requests. The dashboard holds the two-step unlock: until the session is verified (aal2) the
 * assistance dialog asks for the authenticator code, and once it is, the admin data is fetched and
 * the server's counts, the completed sales per currency, the treasury panel, the account-assistance
 * queue and the links to the other admin screens show. Screens report through callbacks only.
 */
package com.example.ui.screens

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.remote.AccountAssistanceOperator
import com.example.data.remote.DepositPaymentMethodSnapshot
import com.example.data.remote.PaymentMethodsRemote
import com.example.domain.model.DepositRequest
import com.example.domain.model.DepositStatus
import com.example.domain.model.Order
import com.example.domain.model.OrderStatus
import com.example.domain.model.OrderStatusHistoryItem
import com.example.domain.model.UserProfile
import com.example.domain.model.formatCurrencyAmount
import com.example.ui.ArianaAppUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.AppTextField
import com.example.ui.components.EmptyState
import com.example.ui.components.ErrorState
import com.example.ui.components.LoadingState
import com.example.ui.components.SecondaryButton
import com.example.ui.components.SegmentedControl
import com.example.ui.components.formatPersianDateTime
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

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
    // A new operator is created only when the user id changes, so the session flow and the dialogs
    // below keep the same operator across recompositions.
    val operator = remember(user.id) { AccountAssistanceOperator(user.id) }
    // The flow is remembered per operator so it is not rebuilt on each recomposition. The initial
    // value comes from hasVerifiedSession, so an already verified session shows the dashboard from
    // the first frame instead of passing through the unlock dialog. collectAsStateWithLifecycle
    // collects only while the lifecycle is at least STARTED.
    val verified by remember(operator) { operator.observeVerifiedSession() }
        .collectAsStateWithLifecycle(operator.hasVerifiedSession())
    // Every verification (and the first sight of an already verified session) fetches the admin data.
    LaunchedEffect(verified) { if (verified) onVerified() }
    // This is plain remember, not rememberSaveable, so an open queue closes again after a
    // configuration change.
    var queueOpen by remember { mutableStateOf(false) }
    // Both branches share the one operator. Before verification the unlock-only dialog is shown,
    // and closing it logs out. After verification the queue dialog appears only while queueOpen is
    // true, and closing it just clears that flag.
    if (!verified) AdminAccountAssistanceDialog(operator, onClose = onLogout, unlockOnly = true)
    else if (queueOpen) AdminAccountAssistanceDialog(operator, onClose = { queueOpen = false })
    // The server answers managers only at aal2, so nothing is fetched before the unlock.
    val adminId = user.id.takeIf { verified }
    // counts is nullable, and each tile gets null until numbers are present. DashboardCount shows
    // null as a dash.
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
            // The open-orders tile opens the "orders_pending" key, while the total and completed
            // tiles below both open the unfiltered "orders" key.
            DashboardCount("سفارش‌های باز", counts?.openOrders, "dashboard_open_orders", Modifier.weight(1f)) { onSelect("orders_pending") }
            DashboardCount("شارژهای در انتظار", counts?.pendingDeposits, "dashboard_pending_deposits", Modifier.weight(1f)) { onSelect("deposits") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DashboardCount("همه سفارش‌ها", counts?.totalOrders, "dashboard_total_orders", Modifier.weight(1f)) { onSelect("orders") }
            DashboardCount("تکمیل‌شده", counts?.completedOrders, "dashboard_completed_orders", Modifier.weight(1f)) { onSelect("orders") }
            DashboardCount("مشتریان", counts?.customers, "dashboard_customers", Modifier.weight(1f)) { onSelect("users") }
        }
        // Receives the same adminId, which is null until the session is verified.
        DashboardSalesByCurrency(adminId)
        // The treasury panel and the account-requests button exist only after the unlock. The
        // button is the only way to set queueOpen.
        if (verified) {
            TreasuryPanel()
            SecondaryButton("درخواست‌های حساب", { queueOpen = true })
        }
        // Each pair maps an onSelect key to its button label, and the buttons appear in list order
        // below the counts.
        listOf(
            "orders" to "مدیریت سفارش‌ها", "deposits" to "درخواست‌های شارژ", "users" to "مشتریان",
            "catalog" to "فروشگاه و بسته‌ها", "payment_methods" to "روش‌های پرداخت",
            "reports" to "گزارش‌ها و دفتر مالی", "broadcast" to "اعلان و تنظیمات"
        ).forEach { (key, label) -> SecondaryButton(label, { onSelect(key) }) }
    }
}

/**
 * The whole rounded card is the click target. The test tag sits on the value text, so tests read
 * the number, or the dash while the value is null.
 */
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

/** The orders of all customers; the filter is "ALL" or an OrderStatus name, as RouteAdminOrders carries it. */
@Composable
fun AdminOrdersScreen(
    state: ArianaAppUiState,
    initialFilter: String,
    onBack: () -> Unit,
    onOpenOrder: (String) -> Unit
) {
    // Index 0 is "ALL", followed by every OrderStatus name in declaration order. The segment
    // labels built below use the same order, so a segment index maps straight back to a filter
    // string.
    val filters = listOf("ALL") + OrderStatus.entries.map { it.name }
    // rememberSaveable has no key here, so initialFilter seeds the value only once. Later taps
    // survive configuration changes, and a new initialFilter does not reset the choice.
    var filter by rememberSaveable { mutableStateOf(initialFilter) }
    // Recomputed on every recomposition from state.allOrders. Only the chosen status is kept,
    // newest first.
    val orders = state.allOrders
        .filter { filter == "ALL" || it.status.name == filter }
        .sortedByDescending { it.createdAtEpochMs }
    LazyColumn(
        Modifier.fillMaxSize().background(ArianaColors.Background),
        contentPadding = PaddingValues(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { AppHeader("مدیریت سفارش‌ها", showBack = true, onBackClick = onBack) }
        item {
            // indexOf returns -1 for a string not in filters, and coerceAtLeast(0) turns that into
            // the first segment so the selected index stays in range.
            SegmentedControl(listOf("همه") + OrderStatus.entries.map { it.persianLabel }, filters.indexOf(filter).coerceAtLeast(0)) {
                filter = filters[it]
            }
        }
        // The empty message is a list item, so the header and the filter control still show above
        // it.
        if (orders.isEmpty()) item { EmptyState("سفارشی با این وضعیت نیست") }
        // Keying rows by order id keeps each row's identity when the filter or the sort order
        // moves it.
        items(orders, key = { it.id }) { order -> AdminOrderRow(order) { onOpenOrder(order.id) } }
    }
}

/**
 * Shows title and package, order number and status label, the price formatted from minor units
 * with its currency, and the creation time.
 */
@Composable
private fun AdminOrderRow(order: Order, onClick: () -> Unit) {
    Surface(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = ArianaColors.Surface
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text("${order.productTitle} · ${order.packageLabel}", style = ArianaTypography.CardTitle)
            Text("${order.orderNumber} • ${order.status.persianLabel}", style = ArianaTypography.Secondary)
            Text(formatCurrencyAmount(order.priceMinor, order.currency), style = ArianaTypography.BodyMedium)
            Text(formatPersianDateTime(order.createdAtEpochMs), style = ArianaTypography.Caption)
        }
    }
}

/**
 * One order with its status history; a status change carries the typed note (cancelling refunds
 * the customer on the server). Below them the delivery cost and the documented costs of the order.
 */
@Composable
fun AdminOrderDetailScreen(
    state: ArianaAppUiState,
    adminId: String,
    detail: Pair<Order?, List<OrderStatusHistoryItem>>,
    onBack: () -> Unit,
    onUpdateStatus: (OrderStatus, String) -> Unit
) {
    // detail.first is null while the order is still loading, and the history list may be empty.
    val (order, history) = detail
    // The typed note survives configuration changes and is cleared after each status change is
    // sent.
    var note by rememberSaveable { mutableStateOf("") }
    Column(
        Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = ArianaSpacing.ScreenHorizontal),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        AppHeader("جزئیات سفارش", showBack = true, onBackClick = onBack)
        // With no order yet, only the header and a loading indicator show, because return@Column
        // skips the rest of the column.
        if (order == null) {
            LoadingState()
            return@Column
        }
        // The summary row is reused here with a no-op click.
        AdminOrderRow(order) {}
        if (order.recipientId.isNotBlank()) Text("گیرنده: ${order.recipientId}", style = ArianaTypography.BodyMedium)
        if (order.notes.isNotBlank()) Text("توضیحات: ${order.notes}", style = ArianaTypography.Secondary)
        // The cancellation reason shows only when it is present and not blank.
        order.rejectionReason?.takeIf { it.isNotBlank() }?.let { Text("دلیل لغو: $it", style = ArianaTypography.Secondary) }
        Text("تاریخچه وضعیت", style = ArianaTypography.SectionHeading)
        // History is listed oldest first. A step with a null fromStatus shows a dash as its
        // source.
        history.sortedBy { it.createdAtEpochMs }.forEach { item ->
            Column {
                Text("${item.fromStatus?.persianLabel ?: "—"} ← ${item.toStatus.persianLabel}", style = ArianaTypography.BodyMedium)
                if (item.note.isNotBlank()) Text(item.note, style = ArianaTypography.Secondary)
                Text(formatPersianDateTime(item.createdAtEpochMs), style = ArianaTypography.Caption)
            }
        }
        AppTextField(note, { note = it }, "یادداشت تغییر وضعیت", "دلیل یا توضیح برای مشتری", testTag = "admin_order_note")
        // One button for every status except the current one, so with n statuses there are n - 1
        // buttons.
        OrderStatus.entries.filter { it != order.status }.forEach { status ->
            SecondaryButton(
                "تغییر به «${status.persianLabel}»",
                {
                    // The note is trimmed before it is sent, and it is cleared right after the
                    // callback returns, whatever the later outcome.
                    onUpdateStatus(status, note.trim())
                    note = ""
                },
                enabled = state.isOnline && !state.actionInProgress
            )
        }
        // Drawn only once the order is known, since the early return above skips it while loading.
        AdminFulfillmentCostCard(adminId, order)
    }
}

/**
 * All deposit requests, the pending ones first, each with its review controls (DepositDetailsContent);
 * the chosen request's payment method as it was when the request was made, and its private receipt.
 */
@Composable
fun AdminDepositsScreen(
    state: ArianaAppUiState,
    user: UserProfile,
    onBack: () -> Unit,
    onReviewDeposit: (String, Boolean, String) -> Unit,
    downloadReceipt: suspend (DepositRequest) -> Result<ByteArray>
) {
    // These three holders are shared with every DepositDetailsContent. The first holds the id of
    // the deposit whose payment method is shown, the second the request whose receipt is shown,
    // and the third a note per request id. They use plain remember, so they reset on configuration
    // change.
    val selectedPaymentSnapshot = remember { mutableStateOf<String?>(null) }
    val selectedReceipt = remember { mutableStateOf<DepositRequest?>(null) }
    val noteById = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Because false sorts before true, pending requests come first, and each group runs newest
    // first. For example, pending at 5 and 9 with approved at 12 sorts as 9, 5, 12.
    val deposits = state.allDeposits.sortedWith(
        compareBy<DepositRequest> { it.status != DepositStatus.PENDING }.thenByDescending { it.createdAtEpochMs }
    )
    LazyColumn(
        Modifier.fillMaxSize().background(ArianaColors.Background),
        contentPadding = PaddingValues(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { AppHeader("درخواست‌های شارژ", showBack = true, onBackClick = onBack) }
        if (deposits.isEmpty()) item { EmptyState("درخواست شارژی ثبت نشده است") }
        // Keying by request id keeps per-item state attached to the right request when the sort
        // order changes.
        items(deposits, key = { it.id }) { request ->
            Surface(shape = RoundedCornerShape(16.dp), color = ArianaColors.Surface) {
                DepositDetailsContent(request, state, user, selectedPaymentSnapshot, selectedReceipt, noteById, onReviewDeposit)
            }
        }
    }
    // The dialogs sit outside the list, and each shows while its holder is non-null. Closing sets
    // the holder back to null, and picking another item in a list row replaces the value.
    selectedPaymentSnapshot.value?.let { id -> PaymentSnapshotDialog(user.id, id) { selectedPaymentSnapshot.value = null } }
    selectedReceipt.value?.let { request -> ReceiptDialog(request, downloadReceipt) { selectedReceipt.value = null } }
}

@Composable
private fun PaymentSnapshotDialog(adminId: String, depositId: String, onClose: () -> Unit) {
    // Both values are keyed by depositId, so switching deposits starts from loading with no error.
    var snapshot by remember(depositId) { mutableStateOf<DepositPaymentMethodSnapshot?>(null) }
    var failed by remember(depositId) { mutableStateOf(false) }
    // A new depositId cancels the running fetch and starts another.
    LaunchedEffect(depositId) {
        // failed becomes true when the server returns no snapshot or any other exception is
        // thrown. Cancellation is rethrown so a cancelled fetch ends quietly and is not shown as
        // an error.
        failed = try {
            snapshot = PaymentMethodsRemote().snapshot(adminId, depositId)
            snapshot == null
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            true
        }
    }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClose) {
                Text("بستن")
            }
        },
        title = {
            Text("روش پرداخت زمان ثبت")
        },
        text = {
            val method = snapshot
            when {
                // failed is checked before the null case, so a missing snapshot shows the error
                // instead of loading forever.
                failed -> ErrorState("روش پرداخت این درخواست دریافت نشد.")
                method == null -> LoadingState()
                else -> Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(method.name, style = ArianaTypography.CardTitle)
                    Text("شماره حساب: ${method.accountNumber}", style = ArianaTypography.BodyMedium)
                    Text("صاحب حساب: ${method.accountHolder}", style = ArianaTypography.BodyMedium)
                    Text("ارز: ${method.currency} • نسخه ${method.revision}", style = ArianaTypography.Secondary)
                    if (method.instructions.isNotBlank()) Text(method.instructions, style = ArianaTypography.Secondary)
                }
            }
        }
    )
}

// The receipt is fetched only when the manager asks for it.
@Composable
private fun ReceiptDialog(request: DepositRequest, downloadReceipt: suspend (DepositRequest) -> Result<ByteArray>, onClose: () -> Unit) {
    // Image, error and loading are keyed by request id, so a different request opens with empty
    // state.
    var image by remember(request.id) { mutableStateOf<ImageBitmap?>(null) }
    var error by remember(request.id) { mutableStateOf<String?>(null) }
    var loading by remember(request.id) { mutableStateOf(false) }
    // This scope is cancelled when the dialog leaves composition, which also ends a running
    // download.
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClose) {
                Text("بستن")
            }
        },
        title = {
            Text("رسید پرداخت")
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                error?.let { ErrorState(it) }
                image?.let { Image(it, contentDescription = "رسید پرداخت", modifier = Modifier.fillMaxWidth()) }
                // An error and an image may stay visible together with the loading indicator,
                // since each is drawn on its own condition.
                if (loading) LoadingState()
                // The fetch button shows only while there is no image and nothing is loading.
                // After a failure it returns, so the manager can try again, while the last error
                // stays until the next result.
                if (image == null && !loading) {
                    TextButton(
                        {
                            // loading is set before the launch, so the button disappears at once
                            // and a second tap cannot start another download.
                            loading = true
                            scope.launch {
                                downloadReceipt(request)
                                    .onSuccess { bytes ->
                                        image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
                                        error = if (image == null) "تصویر رسید خوانده نشد." else null
                                    }
                                    .onFailure { error = it.message ?: "دریافت رسید ممکن نشد." }
                                // Reached after either outcome of the Result, so the button can
                                // show again after a failure.
                                loading = false
                            }
                        }
                    ) {
                        Text("مشاهده\u0654 رسید خصوصی")
                    }
                }
            }
        }
    )
}
