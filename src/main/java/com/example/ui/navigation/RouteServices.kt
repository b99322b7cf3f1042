/*
 * A stateless serializable singleton; every reference is equal and encodes without fields.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteServices
