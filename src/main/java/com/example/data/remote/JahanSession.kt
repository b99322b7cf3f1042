/*
 * Models a serialized session, mapping snake_case JSON keys and nesting a JahanUser.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent expires_in becomes 900; expiresAt keeps its camelCase key and defaults to 0.
 */
@Serializable
data class JahanSession(
    @SerialName("access_token")
    val accessToken: String,
    @SerialName("refresh_token")
    val refreshToken: String,
    @SerialName("expires_in")
    val expiresIn: Int = 900,
    val user: JahanUser,
    val aal: String,
    @SerialName("session_id")
    val sessionId: String,
    val expiresAt: Long = 0L,
)
