/*
 * Holds one provider record decoded from JSON, mapping its snake_case keys onto Kotlin property
 * names.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When the brand color or active key is missing, decoding falls back to these defaults.
 */
@Serializable
data class SupabaseProviderDto(
    val id: String,
    val code: String,
    val name: String,
    @SerialName("persian_name") val persianName: String,
    @SerialName("brand_color_hex") val brandColorHex: Long = 0xFF0075DFL,
    @SerialName("is_active") val isActive: Boolean = true,
)
