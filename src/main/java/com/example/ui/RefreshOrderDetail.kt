/*
 * Asks the repository to refresh one order's status history.
 */
package com.example.ui

internal suspend fun ArianaViewModel.refreshOrderDetail(orderId: String) {
    repository.refreshOrderHistory(orderId)
}
