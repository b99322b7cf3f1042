package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Named RPC arguments for the admin order status update.
 */
@Serializable
data class AdminUpdateOrderRpcParams(
    @SerialName("p_order_id") val orderId: String,
    @SerialName("p_new_status") val newStatus: String,
    @SerialName("p_note") val note: String,
)
