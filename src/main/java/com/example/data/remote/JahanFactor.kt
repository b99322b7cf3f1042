/*
 * Serializable factor record mapping snake_case JSON keys to properties; isVerified is true only
 * when status equals "verified".
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JahanFactor(
    val id: String,
    @SerialName("friendly_name") val friendlyName: String? = null,
    @SerialName("factor_type") val factorType: String,
    val status: String
) {
    val isVerified get() = status == "verified"
}
