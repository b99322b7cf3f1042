/*
 * A serializable singleton route; every reference is the same instance, with no arguments.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteAdminDashboard
