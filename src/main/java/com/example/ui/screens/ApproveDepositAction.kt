/*
 * Sends an approval for one deposit through the review callback, with the note entered for that
 * deposit.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.domain.model.DepositRequest

private class ApproveDepositAction(
    private val onReviewDeposit: (String, Boolean, String) -> Unit,
    private val dep: DepositRequest,
    private val noteById: MutableState<Map<String, String>>,
) : Function0<Unit> {
    override fun invoke() {
        // A deposit with no stored note passes an empty string.
        onReviewDeposit(
            dep.id,
            true,
            noteById.value[dep.id].orEmpty())
    }
}
