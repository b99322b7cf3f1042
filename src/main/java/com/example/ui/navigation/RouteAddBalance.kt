/*
 * A serializable data object, usable as a navigation destination that carries no arguments.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteAddBalance
