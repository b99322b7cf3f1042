/*
 * Serializable route that carries a user ID, which callers must always provide.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class RouteAdminUserDetail(val userId: String)
