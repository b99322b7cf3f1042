/*
 * Serialized shape of an assistance request, keyed by snake_case wire names.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Renaming a property keeps its JSON key; kind stays request_type.
 */
@Serializable
data class AssistanceRequest(
    @SerialName("id") val id: String,
    @SerialName("request_type") val kind: AssistanceKind,
    @SerialName("phone_e164") val phone: String,
    @SerialName("full_name") val fullName: String,
    @SerialName("requested_currency") val currency: String,
)
