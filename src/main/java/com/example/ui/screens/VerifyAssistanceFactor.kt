/*
 * Suspend action that verifies the entered code for one factor, then clears the pending enrollment
 * and passes unlockOnly, mfa, selectedFactor and queue to refresh. The order matters: if verify
 * throws, setup keeps its enrollment and refresh never runs, so the caller's state stays as it
 * was.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.remote.AssistanceFactor
import com.example.data.remote.AssistanceMfaEnrollment
import com.example.data.remote.AssistanceMfaStatus
import com.example.data.remote.AssistanceOperator
import com.example.data.remote.AssistanceQueue

private class VerifyAssistanceFactor(private val operator: AssistanceOperator, private val factor: AssistanceFactor, private val input: String, private val setup: MutableState<AssistanceMfaEnrollment?>, private val unlockOnly: Boolean, private val mfa: MutableState<AssistanceMfaStatus?>, private val selectedFactor: MutableState<AssistanceFactor?>, private val queue: MutableState<AssistanceQueue?>) : suspend () -> Unit {
    override suspend fun invoke() {
        operator.verify(factor.id, input)
        setup.value = null
        refresh(operator, unlockOnly, mfa, selectedFactor, queue)
    }
}
