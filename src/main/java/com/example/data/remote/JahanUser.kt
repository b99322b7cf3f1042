/*
 * Models a serialized user; email and phone may be absent.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Missing app_metadata decodes as an empty JsonObject, never null.
 */
@Serializable
data class JahanUser(
    val id: String,
    val email: String? = null,
    val phone: String? = null,
    @SerialName("app_metadata")
    val appMetadata: JsonObject = JsonObject(emptyMap())
)
