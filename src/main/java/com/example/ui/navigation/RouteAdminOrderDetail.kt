/*
 * A serializable route whose single orderId string is its only serialized field.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class RouteAdminOrderDetail(val orderId: String)
