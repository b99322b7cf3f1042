/*
 * Stores a deposit's id in shared Compose state when invoked, marking which payment snapshot is
 * selected.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.domain.model.DepositRequest

private class SelectPaymentSnapshotAction(
    private val dep: DepositRequest,
    private val selectedPaymentSnapshot: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        selectedPaymentSnapshot.value = dep.id
    }
}
