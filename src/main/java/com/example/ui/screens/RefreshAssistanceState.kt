/*
 * Delegates straight to refresh with the same operator, unlockOnly flag and mfa, selected-factor
 * and queue holders; it adds no logic, so refresh alone decides what those holders receive.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AssistanceFactor
import com.example.data.remote.AssistanceMfaStatus
import com.example.data.remote.AssistanceOperator
import com.example.data.remote.AssistanceQueue

private suspend fun refreshAssistanceState(
    operator: AssistanceOperator,
    unlockOnly: Boolean,
    mfa: MutableState<AssistanceMfaStatus?>,
    selectedFactor: MutableState<AssistanceFactor?>,
    queue: MutableState<AssistanceQueue?>,
) {
    refresh(operator, unlockOnly, mfa, selectedFactor, queue)
}
