package com.example.ui.navigation

import kotlinx.serialization.Serializable

/** Finance destination. */
@Serializable
data object RouteFinance
