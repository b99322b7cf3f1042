package com.example.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.domain.model.Currency
import com.example.domain.model.LedgerTransaction
import com.example.domain.model.LedgerType

@Entity(tableName = "ledger_transactions", indices = [Index("userId"), Index(value = ["idempotencyKey"], unique = true)])
data class LedgerTransactionEntity(
@PrimaryKey val id: String,
val userId: String,
val walletId: String,
val type: String,
val amountMinor: Long,
val isCredit: Boolean,
val currency: String,
val balanceBeforeMinor: Long,
val balanceAfterMinor: Long,
val referenceId: String,
val notes: String,
val adminId: String?,
val idempotencyKey: String,
val createdAtEpochMs: Long
) {
/**
 * Amounts and balances stay Long minor units here, so mapping never rounds.
 */
fun toDomain() = LedgerTransaction(
id = id,
userId = userId,
walletId = walletId,
type = LedgerType.fromDb(type),
amountMinor = amountMinor,
isCredit = isCredit,
currency = Currency.fromCode(currency),
balanceBeforeMinor = balanceBeforeMinor,
balanceAfterMinor = balanceAfterMinor,
referenceId = referenceId,
notes = notes,
adminId = adminId,
idempotencyKey = idempotencyKey,
createdAtEpochMs = createdAtEpochMs
)
}
