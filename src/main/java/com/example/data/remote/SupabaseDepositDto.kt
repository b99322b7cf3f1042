/*
 * One row of the deposit_requests table. receiptUrl holds the receipt's storage path
 * "{userId}/{file}" in the receipts bucket, and the snapshot is the payment method as it was when
 * the request was made.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupabaseDepositDto(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("user_name") val userName: String = "",
    val currency: String,
    @SerialName("amount_minor") val amountMinor: Long,
    @SerialName("payment_reference") val paymentReference: String = "",
    val notes: String = "",
    @SerialName("receipt_path") val receiptUrl: String? = null,
    val status: String,
    @SerialName("admin_note") val adminNote: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("reviewed_at") val reviewedAt: String? = null,
    @SerialName("payment_method_id") val paymentMethodId: String,
    @SerialName("payment_method_snapshot") val paymentMethodSnapshot: DepositPaymentMethodSnapshot? = null,
)
