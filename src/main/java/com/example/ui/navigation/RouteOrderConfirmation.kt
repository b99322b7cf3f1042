/*
 * Serializable value holding only orderId; two are equal exactly when orderId strings match.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class RouteOrderConfirmation(val orderId: String)
