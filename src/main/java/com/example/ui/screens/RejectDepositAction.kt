/*
 * Sends a rejection for one deposit through the review callback, with the note entered for that
 * deposit.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.domain.model.DepositRequest

private class RejectDepositAction(
    private val onReviewDeposit: (String, Boolean, String) -> Unit,
    private val dep: DepositRequest,
    private val noteById: MutableState<Map<String, String>>,
) : Function0<Unit> {
    override fun invoke() {
        // Only a missing entry gets the fixed default text. An empty stored note is sent as it is.
        onReviewDeposit(
            dep.id,
            false,
            noteById.value[dep.id] ?: "عدم تطابق رسید")
    }
}
