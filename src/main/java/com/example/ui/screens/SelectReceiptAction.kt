/*
 * Puts the whole deposit object into shared state when invoked, so readers of selectedReceipt see
 * every field.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.domain.model.DepositRequest

private class SelectReceiptAction(
    private val dep: DepositRequest,
    private val selectedReceipt: MutableState<DepositRequest?>,
) : Function0<Unit> {
    override fun invoke() {
        selectedReceipt.value = dep
    }
}
