/*
 * Serializable value with one String orderId, which drives its equals, hashCode and copy.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class RouteOrderDetails(val orderId: String)
