/*
 * Holds one product record decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * Kotlin properties and filling absent optional fields with defaults.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, game_id and title lack defaults, so a payload missing any of them fails to decode;
 * missing prices become 0, tab_group becomes PACKAGES, and catalog_visible defaults to false while
 * is_active defaults to true.
 */
@Serializable
data class SupabaseProductDto(
    val id: String,
    @SerialName("game_id") val gameId: String,
    @SerialName("provider_id") val providerId: String? = null,
    val title: String,
    val subtitle: String = "",
    @SerialName("tab_group") val tabGroup: String = "PACKAGES",
    @SerialName("amount_label") val amountLabel: String = "",
    @SerialName("validity_label") val validityLabel: String? = null,
    val description: String = "",
    @SerialName("price_afn") val priceAfn: Long = 0L,
    @SerialName("price_usd_minor") val priceUsdMinor: Long = 0L,
    @SerialName("price_toman") val priceToman: Long = 0L,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("catalog_visible") val catalogVisible: Boolean = false,
    @SerialName("image_key") val imageKey: String = ""
)
