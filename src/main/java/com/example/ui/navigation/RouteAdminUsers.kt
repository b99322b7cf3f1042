/*
 * Serializable route with no parameters, kept as one data object instance.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteAdminUsers
