/*
 * Fieldless serializable singleton; decoding always yields this one shared instance.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteMenu
