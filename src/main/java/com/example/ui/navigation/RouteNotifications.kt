/*
 * Serializable singleton holding no state, so every use is interchangeable.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteNotifications
