package com.example.ui.navigation

import kotlinx.serialization.Serializable

/** Games list destination with an optional [categorySlug]. */
@Serializable
data class RouteGamesList(val categorySlug: String? = null)
