package com.example.ui.navigation

import kotlinx.serialization.Serializable

/**
 * Checkout destination with typed arguments.
 *
 * `productId` is the catalog id.
 *
 * `customAmountMinor` is an optional custom amount in minor units.
 *
 * `initialRecipient` is an optional recipient identifier.
 */
@Serializable
data class RouteCheckout(
    val productId: String,
    val customAmountMinor: Long? = null,
    val initialRecipient: String? = null,
)
