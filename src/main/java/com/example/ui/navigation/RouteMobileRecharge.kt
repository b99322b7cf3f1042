/*
 * Serializable fieldless singleton whose equality and hashCode come from data object.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteMobileRecharge
