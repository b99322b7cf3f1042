/*
 * Renders one financial summary row as a bordered card inside a lazy list item. The class keeps
 * the whole row list and is invoked with an index, reading that row and its unit. It shows counts
 * and money values, and shows gross profit only when the row carries one. Money fields arrive as
 * decimal strings of minor units and are parsed before formatting with the row's unit as currency.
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

import com.example.data.remote.FinancialSummaryRow
import com.example.domain.model.Currency
import com.example.domain.model.formatReportingMoney
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

import java.math.BigInteger

/**
 * Holds the list by reference. An index outside items makes the lookup throw.
 */
private class FinanceSummaryItemContent(
    private val items: List<FinancialSummaryRow>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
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
}
