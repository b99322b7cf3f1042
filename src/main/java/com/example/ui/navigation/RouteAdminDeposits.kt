/*
 * A serializable data object marking an argument-free destination; equality and toString are
 * generated.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteAdminDeposits
