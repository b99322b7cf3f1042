/*
 * Records one wallet ledger entry, storing an unsigned minor-unit amount with a credit flag plus
 * the wallet balance before and after.
 */
package com.example.domain.model

data class LedgerTransaction(
    val id: String,
    val userId: String,
    val walletId: String,
    val type: LedgerType,
    val amountMinor: Long,
    val isCredit: Boolean,
    val currency: Currency,
    val balanceBeforeMinor: Long,
    val balanceAfterMinor: Long,
    val referenceId: String,
    val notes: String,
    val adminId: String?,
    val idempotencyKey: String,
    val createdAtEpochMs: Long,
) {
    /**
     * Debits come out negative, so an amountMinor of 500 yields 500 as a credit and -500 as a
     * debit.
     */
    val signedAmountMinor: Long
        get() = if (isCredit) amountMinor else -amountMinor
}
