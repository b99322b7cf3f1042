/*
 * Decodes a deposit payment method from JSON, mapping snake_case keys such as account_number onto
 * Kotlin properties.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Input may omit only instructions and image_path, which default to empty and null; every other
 * field, including revision, is required.
 */
@Serializable
data class DepositPaymentMethodSnapshot(
    val name: String,
    @SerialName("account_number") val accountNumber: String,
    @SerialName("account_holder") val accountHolder: String,
    val currency: String,
    val instructions: String = "",
    @SerialName("image_path") val imagePath: String? = null,
    val revision: Int
)
