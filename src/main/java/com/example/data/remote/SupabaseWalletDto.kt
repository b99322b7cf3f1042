/*
 * Decodes one wallet record from JSON, mapping snake_case keys onto Kotlin properties.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent currency or balance_minor keys decode to the defaults instead of failing.
 */
@Serializable
data class SupabaseWalletDto(
    val id: String,
    @SerialName("user_id") val userId: String,
    val currency: String = "AFN",
    @SerialName("balance_minor") val balanceMinor: Long = 0L,
)
