/*
 * Carries a stored wallet row and converts it into the domain Wallet model.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.domain.model.Currency
import com.example.domain.model.Wallet

@Entity(tableName = "wallets", indices = [Index(value = ["userId"], unique = true)])
data class WalletEntity(
    @PrimaryKey val id: String,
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
