/*
 * Serializable request body for the initial-currency RPC, sending the currency as p_currency.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SelectInitialCurrencyRpcParams(
    @SerialName("p_currency") val currency: String,
)
