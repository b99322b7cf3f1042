/*
 * Carries a single settings record decoded from JSON, mapping snake_case keys onto properties.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has a default, so every other key must appear in the JSON or decoding fails.
 */
@Serializable
data class SupabaseSettingsDto(
    val id: String = "global",
    @SerialName("support_phone") val supportPhone: String,
    @SerialName("support_telegram") val supportTelegram: String,
    @SerialName("support_email") val supportEmail: String,
    @SerialName("payment_instructions") val paymentInstructions: String,
    @SerialName("receipt_upload_enabled") val receiptUploadEnabled: Boolean,
)
