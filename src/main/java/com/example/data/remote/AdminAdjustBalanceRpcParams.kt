/*
 * Defines the argument object for an admin balance-adjustment remote procedure call;
 * kotlinx.serialization emits each property under its p_-prefixed SerialName, so renaming a Kotlin
 * property leaves the wire keys unchanged.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdminAdjustBalanceRpcParams(
    @SerialName("p_target_user_id") val targetUserId: String,
    @SerialName("p_amount_minor") val amountMinor: Long,
    @SerialName("p_is_credit") val isCredit: Boolean,
    @SerialName("p_payment_reference") val paymentReference: String,
    @SerialName("p_notes") val notes: String,
    @SerialName("p_idempotency_key") val idempotencyKey: String,
    @SerialName("p_expected_currency") val expectedCurrency: String,
)
