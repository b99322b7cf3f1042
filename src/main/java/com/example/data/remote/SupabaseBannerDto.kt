/*
 * Holds one banner record decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * Kotlin properties.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take these defaults, but id, title and subtitle have none, so decoding fails without
 * them.
 */
@Serializable
data class SupabaseBannerDto(
    val id: String,
    val title: String,
    val subtitle: String,
    val badge: String = "",
    @SerialName("image_key")
    val imageKey: String = "pubg",
    @SerialName("target_game_id")
    val targetGameId: String = "game_pubg",
    @SerialName("sort_order")
    val sortOrder: Int = 0,
    @SerialName("is_active")
    val isActive: Boolean = true
)
