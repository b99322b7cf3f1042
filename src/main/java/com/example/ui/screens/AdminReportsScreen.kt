/*
 * Admin-only reporting screens and cards, all backed by AdminReportingRemote calls made from
 * LaunchedEffect or a remembered coroutine scope. AdminReportsScreen gates access and
 * connectivity, then LiveAdminReports switches between a finance summary tab and two cursor-paged
 * lists built on the generic AdminReportList. rememberFinanceSummary and
 * rememberAdminDashboardCounts turn one-shot suspend fetches into Compose state that restarts when
 * their keys change, and both rethrow cancellation so leaving the screen never shows as an error.
 * AdminFulfillmentCostCard loads, edits and re-reads a per-order cost held in minor units, and
 * displayCost turns that value back into editable text.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.remote.AdminDashboardCounts
import com.example.data.remote.AdminReportPage
import com.example.data.remote.AdminReportingRemote
import com.example.data.remote.FinancialSummaryRow
import com.example.data.remote.ReportCursor
import com.example.data.remote.ReportPage
import com.example.data.repository.BackendMode
import com.example.domain.model.Currency
import com.example.domain.model.Order
import com.example.domain.model.formatReportingMoney
import com.example.domain.model.parseReportingCost
import com.example.domain.model.UserRole
import com.example.ui.ArianaAppUiState
import com.example.ui.AuthUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.AppTextField
import com.example.ui.components.EmptyState
import com.example.ui.components.ErrorState
import com.example.ui.components.LoadingState
import com.example.ui.components.OfflineIndicator
import com.example.ui.components.PrimaryButton
import com.example.ui.components.SecondaryButton
import com.example.ui.components.SegmentedControl
import com.example.ui.components.formatPersianDateTime
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography
import java.math.BigDecimal
import java.math.BigInteger
import java.util.concurrent.CancellationException
import kotlin.time.Instant
import kotlinx.coroutines.launch

@Composable
fun AdminReportsScreen(
    state: ArianaAppUiState,
    onBack: () -> Unit
) {
    // The user is accepted only when authenticated, holding the ADMIN role and active; any other
    // state leaves user null and shows the permission error.
    val user = (state.authState as? AuthUiState.Authenticated)?.user
        ?.takeIf { it.role == UserRole.ADMIN && it.isActive }
    Column(
        Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        AppHeader("گزارش‌ها و دفتر مالی", showBack = true, onBackClick = onBack)
        // The checks run in order: permission, then backend mode, then connectivity, so an offline
        // non-admin still sees the permission error. In the last branch, key(user.id) discards all
        // remembered tab, paging and summary state when the signed-in admin changes.
        when {
            user == null -> Box(
                Modifier.padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) { ErrorState("شما اجازه دسترسی به گزارش‌ها را ندارید.") }

            state.backendMode != BackendMode.LiveSupabase -> Box(
                Modifier.padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                ErrorState(
                    "گزارش مالی فقط از سرور اصلی این نسخه دریافت می‌شود. هیچ دادهٔ نمونه در این گزارش نمایش داده نمی‌شود."
                )
            }

            !state.isOnline -> Column(
                Modifier.padding(horizontal = ArianaSpacing.ScreenHorizontal)
            ) {
                OfflineIndicator(state.localPrefs.lastSyncEpochMs)
                ErrorState("برای دریافت گزارش معتبر از سرور، به اینترنت وصل شوید.")
            }

            else -> key(user.id) { LiveAdminReports(adminId = user.id) }
        }
    }
}

@Composable
private fun LiveAdminReports(adminId: String) {
    val tabs = listOf("گزارش فروش", "تراکنش‌های مالی", "تاریخچه فعالیت‌ها")
    // Tab selection uses remember rather than rememberSaveable, so it goes back to the first tab
    // when this composable leaves composition.
    var selected by remember { mutableIntStateOf(0) }
    Column(Modifier.padding(horizontal = ArianaSpacing.ScreenHorizontal)) {
        SegmentedControl(tabs, selected) { selected = it }
        Spacer(Modifier.height(12.dp))
    }
    // Each branch composes its own list, so switching tabs disposes the previous list's state and
    // its next appearance starts again from the first page.
    when (selected) {
        0 -> FinanceSummaryTab(
            adminId = adminId
        )
        1 -> AdminReportList(
            emptyMessage = "هنوز تراکنشی ثبت نشده است.",
            load = { cursor -> AdminReportingRemote.ledger(adminId, cursor) },
            rowKey = { it.id }
        ) { row ->
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = ArianaColors.Surface
            ) {
                Column(Modifier.padding(12.dp)) {
                    ledgerRowItem(row)
                }
            }
        }
        2 -> AdminReportList(
            emptyMessage = "هنوز فعالیتی ثبت نشده است.",
            load = { cursor -> AdminReportingRemote.audit(adminId, cursor) },
            rowKey = { it.id }
        ) { row ->
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = ArianaColors.Surface
            ) {
                Column(Modifier.padding(12.dp)) {
                    auditRowItem(row)
                }
            }
        }
    }
}

/**
 * Maps audit action codes to display labels; any code not listed is shown as the raw code string,
 * so new server actions still render.
 */
fun adminFinanceAuditLabel(action: String): String = when (action) {
    "APPROVE_DEPOSIT" -> "تأیید شارژ و افزایش موجودی"
    "REJECT_DEPOSIT" -> "رد درخواست شارژ"
    "MANUAL_CREDIT" -> "افزایش دستی موجودی"
    "MANUAL_DEBIT" -> "کسر دستی موجودی"
    "CUSTOMER_SUSPENDED" -> "تعلیق دسترسی مشتری"
    "CUSTOMER_REACTIVATED" -> "فعال‌سازی دوبارهٔ مشتری"
    "PAYMENT_METHOD_CREATE" -> "افزودن روش پرداخت"
    "PAYMENT_METHOD_EDIT" -> "ویرایش روش پرداخت"
    "PAYMENT_METHOD_ARCHIVE" -> "بایگانی روش پرداخت"
    "CATALOG_ADD" -> "افزودن به فروشگاه"
    "CATALOG_EDIT" -> "ویرایش فروشگاه"
    "CATALOG_RETIRE" -> "بایگانی در فروشگاه"
    "CATALOG_PRICE_CHANGED" -> "تغییر قیمت بسته"
    "ORDER_STATUS_PROCESSING" -> "شروع بررسی سفارش"
    "ORDER_STATUS_COMPLETED" -> "تکمیل سفارش"
    "ORDER_STATUS_CANCELLED" -> "لغو سفارش"
    "ORDER_STATUS_PENDING" -> "بازگشت سفارش به انتظار"
    "FULFILLMENT_COST_RECORDED" -> "ثبت هزینهٔ انجام سفارش"
    else -> action
}

@Composable
private fun rememberFinanceSummary(
    adminId: String?,
    version: Int = 0,
    fetch: suspend (String) -> List<FinancialSummaryRow> = AdminReportingRemote::summary
): FinanceLoad {
    // The state is keyed on adminId and version, so bumping version replaces it with a fresh
    // FinanceLoad() before the effect refetches, and callers briefly see the loading state instead
    // of stale rows.
    val state = remember(adminId, version) { mutableStateOf(FinanceLoad()) }
    // With a null adminId the effect returns without fetching, so the state stays at its initial
    // FinanceLoad().
    LaunchedEffect(adminId, version) {
        val id = adminId ?: return@LaunchedEffect
        state.value = try {
            FinanceLoad(fetch(id))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            FinanceLoad(error = true)
        }
    }
    return state.value
}

/**
 * asOf is parsed as an ISO-8601 instant and shown in device-local Persian date-time form.
 */
fun formatFinancialSummaryTime(asOf: String): String =
    formatPersianDateTime(Instant.parse(asOf).toEpochMilliseconds())

@Composable
fun rememberAdminDashboardCounts(adminId: String?): AdminDashboardCounts? {
    // Stays null both while the fetch is running and after it fails, so callers cannot tell those
    // two cases apart.
    val state = remember(adminId) { mutableStateOf<AdminDashboardCounts?>(null) }
    LaunchedEffect(adminId) {
        val id = adminId ?: return@LaunchedEffect
        state.value = try {
            AdminReportingRemote.dashboardCounts(id)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            null
        }
    }
    return state.value
}

@Composable
fun DashboardSalesByCurrency(adminId: String?) {
    // Called without a version, so this summary is fetched once per adminId and has no refresh
    // path.
    val load = rememberFinanceSummary(adminId)
    val rows = load.rows.orEmpty()
    // The selected currency survives configuration changes. When no row matches it, the next line
    // falls back to the first row, so a missing currency never leaves the card empty while data
    // exists.
    var selectedCurrency by rememberSaveable { mutableStateOf("AFN") }
    val row = rows.firstOrNull { it.currency == selectedCurrency } ?: rows.firstOrNull()
    RevenueCard(
        row = row,
        emptyMessage = when {
            adminId == null -> "برای دریافت راپور به سرور وصل شوید."
            load.error -> "دریافت فروش ممکن نشد."
            load.rows == null -> "در حال دریافت…"
            else -> "هنوز گزارشی موجود نیست."
        }
    )
    // Currency buttons appear only when there are at least two rows, since a single row leaves
    // nothing to choose.
    if (rows.size > 1) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            rows.forEach { summary ->
                TextButton(onClick = { selectedCurrency = summary.currency }) {
                    Text(summary.currency)
                }
            }
        }
    }
}

@Composable
private fun RevenueCard(row: FinancialSummaryRow?, emptyMessage: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = ArianaColors.PrimaryBlue,
        contentColor = Color.White
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("فروش تکمیل‌شده")
            Text(
                row?.let { formatReportingMoney(BigInteger(it.completedSalesMinor), it.unit) }
                    ?: emptyMessage,
                style = MaterialTheme.typography.titleLarge
            )
            row?.let { Text("سفارش‌های تکمیل‌شده: ${it.completedCount}") }
        }
    }
}

@Composable
fun FinanceSummaryTab(
    adminId: String,
    fetch: suspend (String) -> List<FinancialSummaryRow> =
        AdminReportingRemote::summary
) {
    // Each tap of the refresh button increments this counter, which becomes the version key of
    // rememberFinanceSummary and so forces a new fetch.
    var refresh by remember { mutableIntStateOf(0) }
    val load = rememberFinanceSummary(adminId, refresh, fetch)
    LazyColumn(
        contentPadding = PaddingValues(
            horizontal = ArianaSpacing.ScreenHorizontal,
            vertical = 6.dp
        ),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The error check comes before the null-rows check, so a failed load shows the error even
        // when its rows are null.
        when {
            load.error -> item {
                ErrorState("دریافت گزارش مالی ممکن نشد.")
            }
            load.rows == null -> item {
                LoadingState("در حال دریافت گزارش مالی…")
            }
            load.rows.isEmpty() -> item {
                EmptyState(
                    icon = Icons.Default.FilterList,
                    title = "هنوز گزارشی موجود نیست"
                )
            }
            else -> {
                item {
                    Text(
                        "تا ${formatFinancialSummaryTime(load.rows.first().asOf)} " +
                            "به وقت دستگاه. جمع هر ارز جدا است؛ شارژ کیف پول فروش نیست.",
                        style = ArianaTypography.Secondary
                    )
                }
                // Rows are keyed by currency, so the summary must hold at most one row per
                // currency; a duplicate key makes LazyColumn throw.
                items(load.rows, key = { it.currency }) { row ->
                    FinanceSummaryRowContent(row)
                }
            }
        }
        // The refresh button sits outside the when block, so it stays visible during error,
        // loading and empty states.
        item {
            SecondaryButton(
                "تازه‌سازی گزارش",
                { refresh += 1 }
            )
        }
    }
}

/**
 * Generic cursor-paged list. It loads the first page on entry and appends older pages on request,
 * keyed by rowKey. Its rows, cursor, loading and failed state all live in remember, so they
 * survive recomposition but reset when the composable leaves composition.
 */
@Composable
private fun <T> AdminReportList(
    emptyMessage: String,
    load: suspend (ReportCursor?) -> AdminReportPage<T>,
    rowKey: (T) -> String,
    rowContent: @Composable (T) -> Unit
) {
    val scope = rememberCoroutineScope()
    val rows = remember { mutableStateOf<List<T>>(emptyList()) }
    val cursor = remember { mutableStateOf<ReportCursor?>(null) }
    val loading = remember { mutableStateOf(true) }
    val failed = remember { mutableStateOf(false) }
    // The Unit key runs the first load once for each entry into composition.
    LaunchedEffect(Unit) { reloadReports(load, rowKey, loading, failed, cursor, rows) }
    LazyColumn(
        contentPadding = PaddingValues(
            horizontal = ArianaSpacing.ScreenHorizontal,
            vertical = 6.dp
        ),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            SecondaryButton(
                "تازه‌سازی",
                {
                    // loading is set synchronously before launch, so the button is disabled at
                    // once and a second quick tap is ignored before the coroutine starts.
                    if (!loading.value) {
                        loading.value = true
                        scope.launch { reloadReports(load, rowKey, loading, failed, cursor, rows) }
                    }
                },
                enabled = !loading.value
            )
        }
        items(rows.value, key = rowKey) { row -> rowContent(row) }
        when {
            loading.value -> item { LoadingState("در حال دریافت…") }
            // The failure message shows only when loading is false, and it is also shown after a
            // failed append while earlier rows remain listed above it.
            failed.value -> item { ErrorState("دریافت تراکنش‌ها ممکن نشد.") }
            // The empty message appears only after a successful load that returned no rows.
            rows.value.isEmpty() -> item {
                Text(emptyMessage, style = ArianaTypography.Secondary)
            }
        }
        // The older-pages button shows only when a next cursor exists and no load is running, so
        // two appends cannot overlap.
        if (cursor.value != null && !loading.value) {
            item {
                SecondaryButton(
                    "مشاهدهٔ موارد قدیمی‌تر",
                    {
                        if (!loading.value) {
                            loading.value = true
                            scope.launch { loadMoreReports(load, rowKey, loading, failed, cursor, rows) }
                        }
                    }
                )
            }
        }
    }
}

// A reset fetch passes a null cursor and replaces the rows. An append passes the stored cursor
// and concatenates the results. In both cases nextCursor is stored afterwards, and a null
// nextCursor means there are no older pages.
private suspend fun <T, C : Any> retrieveReports(
    load: suspend (C?) -> ReportPage<T, C>,
    rowKey: (T) -> String,
    loading: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    cursor: MutableState<C?>,
    rows: MutableState<List<T>>,
    reset: Boolean
) {
    loading.value = true
    failed.value = false
    try {
        val page = load(if (reset) null else cursor.value)
        if (reset) {
            rows.value = page.rows
        } else {
            // Keep the first occurrence of each row key when appending an older page.
            val seen = HashSet<String>()
            // Deduplication is needed because LazyColumn rejects duplicate keys. For example,
            // existing rows a,b plus a page b,c give a,b,c, and the existing b is kept.
            rows.value = (rows.value + page.rows).filter {
                seen.add(rowKey(it))
            }
        }
        cursor.value = page.nextCursor
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (_: Exception) {
        failed.value = true
        // A failed reset clears rows and cursor. A failed append keeps both, so the
        // older-pages button comes back and the same cursor can be retried.
        if (reset) {
            rows.value = emptyList()
            cursor.value = null
        }
    } finally {
        // The loading flag is cleared in finally, so even after a failure the buttons are
        // enabled again.
        loading.value = false
    }
}

/*
 * Runs retrieveReports with reset = true over the given loader, row key and list state; only this
 * flag differs from loadMoreReports.
 */
internal suspend fun <T, C : Any> reloadReports(
    load: suspend (C?) -> ReportPage<T, C>,
    rowKey: (T) -> String,
    isLoading: MutableState<Boolean>,
    loadingFailed: MutableState<Boolean>,
    continuation: MutableState<C?>,
    rows: MutableState<List<T>>
) = retrieveReports(load, rowKey, isLoading, loadingFailed, continuation, rows, reset = true)

/*
 * Runs retrieveReports with reset = false over the same loader, row key and state arguments; only
 * this flag differs from reloadReports.
 */
internal suspend fun <T, C : Any> loadMoreReports(
    load: suspend (C?) -> ReportPage<T, C>,
    rowKey: (T) -> String,
    isLoading: MutableState<Boolean>,
    loadingFailed: MutableState<Boolean>,
    continuation: MutableState<C?>,
    rows: MutableState<List<T>>
) = retrieveReports(load, rowKey, isLoading, loadingFailed, continuation, rows, reset = false)

@Composable
fun AdminFulfillmentCostCard(adminId: String, order: Order) {
    DocumentedCost(
        orderId = order.id,
        currency = order.currency.code
    )
    // Every piece of state is keyed on adminId and order.id, so opening a different order starts
    // over with a fresh load instead of showing the previous order's cost.
    var current by remember(adminId, order.id) { mutableStateOf<Long?>(null) }
    var text by remember(adminId, order.id) { mutableStateOf("") }
    var loading by remember(adminId, order.id) { mutableStateOf(true) }
    var loadedCurrent by remember(adminId, order.id) { mutableStateOf(false) }
    var refresh by remember(adminId, order.id) { mutableIntStateOf(0) }
    var error by remember(adminId, order.id) { mutableStateOf<String?>(null) }
    var saved by remember(adminId, order.id) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The effect refetches whenever refresh increments, which happens through the retry button
    // shown after a failed load.
    LaunchedEffect(adminId, order.id, refresh) {
        loading = true
        error = null
        try {
            current = AdminReportingRemote.currentCost(adminId, order.id)
            // The text field is overwritten with the server value on each successful load, which
            // discards any unsaved edit.
            text = displayCost(order, current)
            loadedCurrent = true
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            // When the load fails the editor is hidden, so a cost can be saved only after the
            // current value has been read successfully.
            loadedCurrent = false
            error = "هزینه از سرور دریافت نشد. دسترسی مدیر و تأیید دومرحله‌ای را بررسی کنید."
        } finally { loading = false }
    }
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = ArianaColors.Surface,
        border = BorderStroke(1.dp, ArianaColors.Border)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("هزینهٔ تحویل سفارش", style = ArianaTypography.SectionHeading)
            Text(
                "هزینهٔ واقعی تحویل را به همان ارز سفارش وارد کنید. این ثبت، موجودی مشتری را تغییر نمی‌دهد.",
                style = ArianaTypography.Secondary
            )
            error?.let { ErrorState(it) }
            if (!loadedCurrent) {
                if (loading) {
                    LoadingState()
                } else {
                    SecondaryButton(
                        "تازه‌سازی هزینه",
                        { refresh += 1 }
                    )
                }
            } else {
                // The text is parsed against the order's currency on each recomposition. A null
                // result disables the save button and stops the click handler.
                val parsed = parseReportingCost(text, order.currency)
                AppTextField(
                    text,
                    {
                        // Edits are ignored while a load or save is running, so the text cannot
                        // change under a save in progress. Any edit also hides the saved notice.
                        if (loading) return@AppTextField
                        text = it
                        saved = false
                    },
                    "هزینهٔ تحویل (${order.currency.symbolLabel})",
                    "مبلغ واقعی"
                )
                PrimaryButton(
                    "ثبت هزینه",
                    {
                        if (loading) return@PrimaryButton
                        val cost = parsed ?: return@PrimaryButton
                        // A value equal to the stored cost is not sent again. When no cost exists
                        // yet, any valid value is accepted.
                        if (current != null && cost == current) return@PrimaryButton
                        loading = true
                        error = null
                        scope.launch {
                            try {
                                val stored = AdminReportingRemote.saveCost(
                                    adminId,
                                    order.id,
                                    cost,
                                    current
                                )
                                // After recording, the cost is read back from the server so the
                                // field and current show the stored value rather than the typed
                                // text; if only that read fails, the amount the save stored stands.
                                current = try {
                                    AdminReportingRemote.currentCost(adminId, order.id)
                                } catch (cancelled: CancellationException) {
                                    throw cancelled
                                } catch (_: Exception) {
                                    stored
                                }
                                text = displayCost(order, current)
                                loadedCurrent = true
                                saved = true
                            } catch (cancelled: CancellationException) {
                                throw cancelled
                            } catch (_: Exception) {
                                error = "ثبت هزینه انجام نشد. اتصال، دسترسی مدیر و تأیید دومرحله‌ای را بررسی کنید."
                            } finally { loading = false }
                        }
                    },
                    enabled = parsed != null &&
                        !loading &&
                        (current == null || parsed != current),
                    isLoading = loading,
                    testTag = "admin_save_fulfillment_cost"
                )
                if (saved) Text("هزینه در سرور ثبت شد.", Modifier.testTag("cost_saved"), style = ArianaTypography.Secondary)
            }
        }
    }
}

/**
 * Turns a minor-unit cost back into editable text, using two decimal places for USD and none
 * otherwise. For example, USD 1250 gives 12.50, then 12.5 after trailing zeros are stripped. A
 * value of 300 in another currency becomes 3E+2 after stripping, and toPlainString prints it as
 * "300". A null cost gives an empty string.
 */
private fun displayCost(order: Order, cost: Long?): String =
    cost?.let {
        BigDecimal.valueOf(it, if (order.currency == Currency.USD) 2 else 0)
            .stripTrailingZeros()
            .toPlainString()
    }.orEmpty()

/*
 * Renders one financial summary row as a bordered card inside a lazy list item; it shows counts
 * and money values, and shows gross profit only when the row carries one. Money fields arrive as
 * decimal strings of minor units and are parsed before formatting with the row's unit as currency.
 */
@Composable
private fun FinanceSummaryRowContent(row: FinancialSummaryRow) {
    val unit = row.unit

    Surface(
        shape = RoundedCornerShape(16.dp),
        color = ArianaColors.Surface,
        border = BorderStroke(1.dp, ArianaColors.Border),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "گزارش مالی واحد ${unit.persianName} (${unit.code})",
                style = ArianaTypography.SectionHeading,
            )
            RevenueCard(row, "")
            AdminRow(
                label = "تعداد سفارشات لغوشده",
                value = row.cancelledCount.toString(),
            )
            AdminRow(
                label = "مجموع شارژهای ثبت‌شده",
                value = formatMoney(unit, row.walletCreditsMinor),
            )
            AdminRow(
                label = "مجموع برگشت به کیف پول",
                value = formatMoney(unit, row.refundsMinor),
            )
            // The let block ends with a Text call, which returns Unit, so its result is never
            // null. The elvis branch therefore runs only when grossProfitMinor is null, and
            // recorded costs are listed only alongside a profit value.
            row.grossProfitMinor?.let { grossProfitMinor ->
                AdminRow(
                    label = "هزینهٔ تحویل ثبت‌شده",
                    value = formatMoney(unit, row.recordedCostsMinor),
                )
                AdminRow(
                    label = "سود ناخالص",
                    value = formatMoney(unit, grossProfitMinor),
                )
                Text(
                    text = "سود ناخالص = فروش تکمیل‌شده منهای هزینهٔ تحویل؛ هزینه‌های عمومی یا سفارش‌های لغوشده در آن حساب نشده‌اند.",
                    style = ArianaTypography.Caption,
                )
            } ?: if (row.completedCount == 0L) {
                // With no completed orders there is nothing to compute profit from, so a plain
                // note takes the place of the figures.
                Text("سود ناخالص: هنوز سفارشی تکمیل نشده است.", style = ArianaTypography.Secondary)
            } else {
                // Counts completed orders that are not yet costed. For example, completedCount
                // 5 and costedCount 3 gives 2.
                val uncosted = row.completedCount - row.costedCount
                Text(
                    text = "سود ناخالص نامشخص است: هزینهٔ تحویل $uncosted سفارش تکمیل‌شده ثبت نشده. هزینه را در جزئیات همان سفارش وارد کنید.",
                    style = ArianaTypography.Secondary,
                )
            }
        }
    }
}

/**
 * The string must be a plain decimal integer, or BigInteger throws NumberFormatException. For
 * example, "12500" parses but "125.00" does not.
 */
private fun formatMoney(currency: Currency, minor: String): String =
    formatReportingMoney(BigInteger(minor), currency)

// One label and its value on a line, the value at the far end.
@Composable
private fun AdminRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = ArianaTypography.Secondary)
        Text(value, style = ArianaTypography.BodyMedium)
    }
}

/*
 * Holds finance summary rows and an error flag; rows default null, error false.
 */
private data class FinanceLoad(
    val rows: List<FinancialSummaryRow>? = null,
    val error: Boolean = false
)

/*
 * Bridges index-based lazy-list item rendering to a composable that takes the item itself; the
 * items list is fixed at construction.
 */
// Renders the row at the given index with displayRow.
internal class AdminReportListItemContent(
    private val items: List<Any>,
    private val displayRow: @Composable (Any) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        displayRow(items[index])
    }
}

/*
 * Turns a list index into the key function's result for items[index].
 */
internal class AdminReportListItemKey(private val key: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(value: Int): Any? = key(items[value])
}

/*
 * Turns a list index into the contentType function's result for that item.
 */
internal class AdminReportListItemContentType(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(value: Int): Any? = contentType(items[value])
}

/*
 * Singleton function object that returns null for every input value.
 */
internal data object AdminReportListNullContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}

/*
 * Adapts a per-row key function into an index-based one over a fixed row list.
 */
private class ItemsKeyLambda(
    private val key: (FinancialSummaryRow) -> Any?,
    private val items: List<FinancialSummaryRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}

/*
 * Adapts a per-row content-type function into an index-based one, so indexes outside items throw.
 */
private class ItemsContentTypeLambda(
    private val contentType: (FinancialSummaryRow) -> Any?,
    private val items: List<FinancialSummaryRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

/*
 * Declares an empty internal class with no members or behavior.
 */
internal class AdminReportsScreenMarker
