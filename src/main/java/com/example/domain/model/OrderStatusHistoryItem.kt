/*
 * Records one status change of an order; fromStatus may be null, meaning no prior status.
 */
package com.example.domain.model

data class OrderStatusHistoryItem(
    val id: String,
    val orderId: String,
    val fromStatus: OrderStatus?,
    val toStatus: OrderStatus,
    val changedBy: String,
    val note: String,
    val createdAtEpochMs: Long,
)
