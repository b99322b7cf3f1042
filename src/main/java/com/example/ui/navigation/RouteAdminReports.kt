/*
 * Serializable route with no parameters, represented by a single data object instance.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteAdminReports
