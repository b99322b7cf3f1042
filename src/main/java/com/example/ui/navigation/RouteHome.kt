/*
 * Serializable fieldless singleton; its data-object toString returns its own name.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteHome
