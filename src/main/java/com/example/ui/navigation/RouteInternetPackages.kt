/*
 * Serializable fieldless singleton, so any encoding of it carries no data.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteInternetPackages
