/*
 * Profile record decoded from JSON, mapping snake_case keys to properties and using the defaults
 * for keys the payload omits.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and full_name must be present; an omitted currency_selection_pending stays null, which
 * differs from an explicit false.
 */
@Serializable
data class SupabaseProfileDto(
    val id: String,
    @SerialName("full_name") val fullName: String,
    val phone: String = "",
    val email: String = "",
    val role: String = "customer",
    val currency: String = "AFN",
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("currency_selection_pending") val currencySelectionPending: Boolean? = null
)
