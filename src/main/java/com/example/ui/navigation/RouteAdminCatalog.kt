/*
 * A serializable data object, so this destination can be named by type alone.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteAdminCatalog
