/*
 * Carries five admin dashboard counters decoded from JSON whose snake_case keys map onto these
 * properties.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is a required Long with no default, so decoding fails if any key is absent.
 */
@Serializable
data class AdminDashboardCounts(
    @SerialName("open_orders") val openOrders: Long,
    @SerialName("completed_orders") val completedOrders: Long,
    @SerialName("total_orders") val totalOrders: Long,
    @SerialName("pending_deposits") val pendingDeposits: Long,
    @SerialName("customers") val customers: Long,
)
