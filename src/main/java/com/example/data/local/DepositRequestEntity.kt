package com.example.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.domain.model.Currency
import com.example.domain.model.DepositRequest
import com.example.domain.model.DepositStatus

@Entity(tableName = "deposit_requests", indices = [Index("userId")])
data class DepositRequestEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val userName: String,
    val currency: String,
    val amountMinor: Long,
    val paymentReference: String,
    val notes: String,
    val receiptUri: String?,
    val status: String,
    val adminNote: String?,
    val createdAtEpochMs: Long,
    val reviewedAtEpochMs: Long?,
) {
    /**
     * Currency.fromCode and DepositStatus.fromDb parse the two string columns. amountMinor, both
     * epoch-millisecond timestamps and the nullable fields are copied exactly as stored.
     */
    fun toDomain(): DepositRequest = DepositRequest(
        id = id,
        userId = userId,
        userName = userName,
        currency = Currency.fromCode(currency),
        amountMinor = amountMinor,
        paymentReference = paymentReference,
        notes = notes,
        receiptUri = receiptUri,
        status = DepositStatus.fromDb(status),
        adminNote = adminNote,
        createdAtEpochMs = createdAtEpochMs,
        reviewedAtEpochMs = reviewedAtEpochMs,
    )
}
