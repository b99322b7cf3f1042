/*
 * A serializable value carrying one section string, compared and encoded by value.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class RouteSettingsSupport(val section: String = "account")
