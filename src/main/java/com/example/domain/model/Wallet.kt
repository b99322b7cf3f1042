/*
 * Immutable wallet snapshot with its owner, currency, a whole-number Long balance and the last
 * update time in epoch milliseconds.
 */
package com.example.domain.model

data class Wallet(
    val id: String,
    val userId: String,
    val currency: Currency,
    val balanceMinor: Long,
    val updatedAtEpochMs: Long,
)
