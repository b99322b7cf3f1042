/*
 * Pairs an order with its status history unchanged, order first and history second.
 */
package com.example.ui

import com.example.domain.model.Order
import com.example.domain.model.OrderStatusHistoryItem

private fun orderWithHistory(
    order: Order,
    history: List<OrderStatusHistoryItem>,
): Pair<Order, List<OrderStatusHistoryItem>> {
    return order to history
}
