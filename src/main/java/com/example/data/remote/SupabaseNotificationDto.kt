/*
 * One row of the notifications table.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults (type, is_read) may be missing from the JSON. id, user_id, title, body and
 * created_at must be present, or decoding throws.
 */
@Serializable
data class SupabaseNotificationDto(
    val id: String,
    @SerialName("user_id") val userId: String,
    val title: String,
    val body: String,
    val type: String = "",
    @SerialName("is_read") val isRead: Boolean = false,
    @SerialName("created_at") val createdAt: String,
)
