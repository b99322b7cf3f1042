/*
 * Decodes one admin-report ledger row from JSON and turns it into the domain LedgerTransaction.
 * String codes for type, direction and currency become domain values, and the timestamp text
 * becomes epoch milliseconds.
 */
package com.example.data.remote

import com.example.domain.model.Currency
import com.example.domain.model.LedgerTransaction
import com.example.domain.model.LedgerType
import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The wire names ending in _minor map onto amount, before and after. These Long minor-unit values
 * pass into the transaction unchanged.
 */
@Serializable
data class AdminReportLedgerRow(
    val id: String,
    val type: String,
    val direction: String,
    val currency: String,
    @SerialName("amount_minor") val amount: Long,
    @SerialName("balance_before_minor") val before: Long,
    @SerialName("balance_after_minor") val after: Long,
    @SerialName("reference_id") val reference: String,
    val description: String,
    @SerialName("created_at") val createdAt: String
) {
    /**
     * Unknown input throws instead of falling back to a default. An unmatched type or direction
     * throws IllegalStateException, a currency code matching zero or several entries makes single
     * throw, and malformed createdAt text makes Instant.parse throw. For example,
     * "admin_adjustment" with "credit" becomes ADJUSTMENT with isCredit true.
     */
    fun asTransaction(): LedgerTransaction = LedgerTransaction(
        id = id,
        userId = "",
        walletId = "",
        type = when (type) {
            "order_debit" -> LedgerType.ORDER_DEBIT
            "order_refund" -> LedgerType.ORDER_REFUND
            "manual_deposit" -> LedgerType.MANUAL_DEPOSIT
            "admin_adjustment" -> LedgerType.ADJUSTMENT
            else -> error("Unknown ledger type")
        },
        amountMinor = amount,
        isCredit = when (direction) {
            "credit" -> true
            "debit" -> false
            else -> error("Unknown ledger direction")
        },
        currency = Currency.entries.single { it.code == currency },
        balanceBeforeMinor = before,
        balanceAfterMinor = after,
        referenceId = reference,
        notes = description,
        idempotencyKey = "",
        adminId = null,
        createdAtEpochMs = Instant.parse(createdAt).toEpochMilliseconds()
    )
}
