/*
 * A serializable singleton route; with no properties, it holds no navigation arguments.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteAdminBroadcastSettings
