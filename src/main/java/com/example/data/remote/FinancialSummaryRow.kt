/*
 * Holds one per-currency row of a serialized financial summary. Counts are Longs, money amounts
 * stay as minor-unit strings, and gross profit may be null.
 */
package com.example.data.remote

import com.example.domain.model.Currency
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FinancialSummaryRow(
    val currency: String,
    @SerialName("completed_count") val completedCount: Long,
    @SerialName("cancelled_count") val cancelledCount: Long,
    @SerialName("costed_count") val costedCount: Long,
    @SerialName("completed_sales_minor") val completedSalesMinor: String,
    @SerialName("wallet_credits_minor") val walletCreditsMinor: String,
    @SerialName("refunds_minor") val refundsMinor: String,
    @SerialName("recorded_costs_minor") val recordedCostsMinor: String,
    @SerialName("gross_profit_minor") val grossProfitMinor: String?,
    @SerialName("as_of") val asOf: String,
) {
    /**
     * Recomputed on each access. `single` throws when no Currency entry, or more than one, has
     * this code, so an unknown code fails here and not during deserialization.
     */
    val unit: Currency get() = Currency.entries.single { it.code == currency }
}
