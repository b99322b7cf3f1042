package com.example.ui.navigation

import kotlinx.serialization.Serializable

/** Game details destination with typed argument [gameId]. */
@Serializable
data class RouteGameDetails(val gameId: String)
