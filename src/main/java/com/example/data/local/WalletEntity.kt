/*
 * Carries a stored wallet row and converts it into the domain Wallet model.
 */
package com.example.data.local

import com.example.domain.model.Currency
import com.example.domain.model.Wallet

data class WalletEntity(
    val id: String,
    val userId: String,
    val currency: String,
    val balanceMinor: Long,
    val updatedAtEpochMs: Long
) {
    /**
     * Copies every field unchanged except currency, whose stored code string is resolved through
     * Currency.fromCode.
     */
    fun toDomain(): Wallet = Wallet(
        id = id,
        userId = userId,
        currency = Currency.fromCode(currency),
        balanceMinor = balanceMinor,
        updatedAtEpochMs = updatedAtEpochMs
    )
}
