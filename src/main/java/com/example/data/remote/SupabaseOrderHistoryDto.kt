/*
 * One row of the order_status_history table; from_status is null for the first entry of an order.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupabaseOrderHistoryDto(
    val id: String,
    @SerialName("order_id") val orderId: String,
    @SerialName("from_status") val fromStatus: String? = null,
    @SerialName("to_status") val toStatus: String,
    @SerialName("changed_by") val changedBy: String = "",
    val note: String = "",
    @SerialName("created_at") val createdAt: String,
)
