package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Row carrying a cost in minor units, transported as text.
 */
@Serializable
internal data class CostRow(
    @SerialName("cost_minor") val amountMinor: String,
)
