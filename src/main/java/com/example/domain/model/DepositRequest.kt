package com.example.domain.model

/** A manual top-up / deposit request submitted by a user. */
data class DepositRequest(
    val id: String,
    val userId: String,
    val userName: String,
    val currency: Currency,
    val amountMinor: Long,
    val paymentReference: String,
    val notes: String,
    val receiptUri: String?,
    val status: DepositStatus,
    val adminNote: String?,
    val createdAtEpochMs: Long,
    val reviewedAtEpochMs: Long?,
)
