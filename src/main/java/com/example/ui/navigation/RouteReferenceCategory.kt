/*
 * A serializable value whose equality and encoding depend only on index.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class RouteReferenceCategory(val index: Int)
