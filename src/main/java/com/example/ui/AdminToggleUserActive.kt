/*
 * Sets a customer's active flag through the repository, then posts a transient confirmation
 * message.
 */
package com.example.ui

import java.util.UUID

internal suspend fun ArianaViewModel.adminToggleUserActive(
    adminId: String,
    userId: String,
    isActive: Boolean,
) {
    val requestKey = Triple(adminId, userId, isActive)
    val attemptId =
        pendingCustomerStatus.getOrPut(requestKey) { UUID.randomUUID().toString() }
    repository.adminToggleUserActive(adminId, userId, isActive, attemptId).getOrThrow()
    pendingCustomerStatus.remove(requestKey)
    _transientMessage.value = if (isActive) "حساب مشتری فعال شد." else "حساب مشتری غیرفعال شد."
}
