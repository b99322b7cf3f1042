package com.example.ui.navigation

import kotlinx.serialization.Serializable

/** Guest store destination. */
@Serializable
data object RouteGuestStore
