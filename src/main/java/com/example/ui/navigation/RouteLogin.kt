/*
 * Serializable singleton without fields; data object gives name-based toString and equality.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteLogin
