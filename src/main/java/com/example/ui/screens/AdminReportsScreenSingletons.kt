/*
 * Holds the admin reports screen's list-item renderers as top-level composable lambdas, so each is
 * created once and the same instance is reused wherever a row or lazy item renderer is passed. The
 * ledger and audit renderers each draw one server row. The LazyItemScope ones draw the loading,
 * error and empty placeholders for the report list and for a second section.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.remote.AdminReportAuditRow
import com.example.data.remote.AdminReportLedgerRow
import com.example.ui.components.ErrorState
import com.example.ui.components.LoadingState
import com.example.ui.components.TransactionRow
import com.example.ui.components.formatPersianDateTime
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

import kotlin.time.Instant

internal val ledgerRowItem: @Composable (AdminReportLedgerRow) -> Unit = { row ->
    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        TransactionRow(row.asTransaction())
        // The reference caption appears only when the reference has non-whitespace text, so rows
        // without one show just the transaction line.
        if (row.reference.isNotBlank()) Text("مرجع: ${row.reference}", style = ArianaTypography.Caption, modifier = Modifier.padding(horizontal = 10.dp))
    }
}

internal val auditRowItem: @Composable (AdminReportAuditRow) -> Unit = { log ->
    Surface(shape = RoundedCornerShape(16.dp), color = ArianaColors.Surface, border = BorderStroke(1.dp, ArianaColors.Border)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text("${adminFinanceAuditLabel(log.action)} • ${log.actorName}", style = ArianaTypography.CardTitle)
            if (log.details.isNotBlank()) Text(log.details, style = ArianaTypography.Secondary)
            // createdAt must be an ISO-8601 instant string with a Z or offset, because
            // Instant.parse throws on anything else and this item's composition then fails. The
            // parsed instant becomes epoch milliseconds for the Persian formatter.
            Text(
                formatPersianDateTime(Instant.parse(log.createdAt).toEpochMilliseconds()),
                style = ArianaTypography.Caption.copy(color = ArianaColors.TextMuted),
            )
        }
    }
}

internal val errorStateItem: @Composable LazyItemScope.() -> Unit = {
    ErrorState(
        message = "گزارش از سرور دریافت نشد. دسترسی مدیر و تأیید دومرحله\u200cای را بررسی کنید و دوباره تلاش کنید."
    )
}

internal val loadingStateItem: @Composable LazyItemScope.() -> Unit = {
    LoadingState()
}

internal val noReportsItem: @Composable LazyItemScope.() -> Unit = {
    Text("هنوز گزارشی ثبت نشده است.")
}

/**
 * It draws the same thing as loadingStateItem but is a separate instance, used by the second
 * section.
 */
internal val loadingStateSecondItem: @Composable LazyItemScope.() -> Unit = {
    LoadingState()
}

internal val errorStateSecondItem: @Composable LazyItemScope.() -> Unit = {
    ErrorState(
        message = "این بخش از سرور دریافت نشد. لطفاً دوباره تلاش کنید."
    )
}
