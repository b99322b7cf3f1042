/*
 * One row of the ledger_transactions table: an unsigned minor-unit amount with a credit or debit
 * direction and the wallet balance before and after.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupabaseLedgerDto(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("wallet_id") val walletId: String,
    val type: String,
    @SerialName("amount_minor") val amountMinor: Long,
    val direction: String,
    val currency: String,
    @SerialName("balance_before_minor") val balanceBeforeMinor: Long,
    @SerialName("balance_after_minor") val balanceAfterMinor: Long,
    @SerialName("reference_id") val referenceId: String = "",
    val description: String = "",
    @SerialName("created_by") val createdBy: String? = null,
    @SerialName("idempotency_key") val idempotencyKey: String = "",
    @SerialName("created_at") val createdAt: String,
)
