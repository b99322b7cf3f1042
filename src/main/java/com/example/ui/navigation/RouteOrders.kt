/*
 * Serializable data object with no properties, printed by its own name.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteOrders
