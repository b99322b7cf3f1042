/*
 * Serializable RPC arguments for placing an order; SerialName maps each field to its p_-prefixed
 * key, and customAmountMinor defaults to null, so callers may leave it out.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlaceOrderRpcParams(
    @SerialName("p_product_id") val productId: String,
    @SerialName("p_recipient_id") val recipientId: String,
    @SerialName("p_notes") val notes: String,
    @SerialName("p_idempotency_key") val idempotencyKey: String,
    @SerialName("p_expected_currency") val expectedCurrency: String,
    @SerialName("p_expected_price_minor") val expectedPriceMinor: Long,
    @SerialName("p_custom_amount_minor") val customAmountMinor: Long? = null,
)
