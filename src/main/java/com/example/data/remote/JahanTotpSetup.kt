/*
 * The owner's first TOTP setup: a token that binds the secret to the coming activation, and the
 * base32 secret itself.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JahanTotpSetup(
    @SerialName("setup_token") val setupToken: String,
    val secret: String,
)
