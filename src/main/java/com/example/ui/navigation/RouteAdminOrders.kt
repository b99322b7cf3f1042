/*
 * Serializable route value that carries one initial filter string for orders.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

/**
 * If the filter is left out it becomes "ALL", and any other string is accepted without checks.
 */
@Serializable
data class RouteAdminOrders(val initialFilter: String = "ALL")
