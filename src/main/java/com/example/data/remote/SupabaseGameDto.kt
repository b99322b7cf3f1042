/*
 * Holds one game or service record decoded from JSON by kotlinx.serialization, with snake_case
 * keys mapped to properties through SerialName.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, category_id, name and subtitle are required, and a missing one fails decoding; any
 * other absent key takes its default value.
 */
@Serializable
data class SupabaseGameDto(
    val id: String,
    @SerialName("category_id") val categoryId: String,
    val name: String,
    val subtitle: String,
    val description: String = "",
    @SerialName("image_key") val imageKey: String = "pubg",
    @SerialName("badge_text") val badgeText: String = "",
    @SerialName("service_type") val serviceType: String = "game_topup",
    @SerialName("requires_player_id") val requiresPlayerId: Boolean = true,
    @SerialName("is_popular") val isPopular: Boolean = false,
    @SerialName("is_active") val isActive: Boolean = true
)
