/*
 * Serializable request body for the account-assistance RPC: five required string fields, each sent
 * under its p_-prefixed key.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubmitAccountAssistanceRpcParams(
    @SerialName("p_phone_e164") val phoneE164: String,
    @SerialName("p_full_name") val fullName: String,
    @SerialName("p_requested_currency") val requestedCurrency: String,
    @SerialName("p_request_type") val requestType: String,
    @SerialName("p_notes") val notes: String,
)
