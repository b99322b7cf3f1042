/*
 * Fieldless serializable singleton; all references denote the same single instance.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteNetwork
