/*
 * The retry entry point passes every argument unchanged to refresh, exactly as
 * refreshAssistanceState does, so a retry reaches mfa, the selected factor and the queue through
 * the same path as a normal refresh.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AssistanceFactor
import com.example.data.remote.AssistanceMfaStatus
import com.example.data.remote.AssistanceOperator
import com.example.data.remote.AssistanceQueue

private suspend fun refreshAssistanceStateFromRetry(
    operator: AssistanceOperator,
    unlockOnly: Boolean,
    mfa: MutableState<AssistanceMfaStatus?>,
    selectedFactor: MutableState<AssistanceFactor?>,
    queue: MutableState<AssistanceQueue?>,
) {
    refresh(operator, unlockOnly, mfa, selectedFactor, queue)
}
