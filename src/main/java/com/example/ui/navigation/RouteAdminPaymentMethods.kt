/*
 * Serializable route that takes no arguments, so it exists as one data object.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RouteAdminPaymentMethods
