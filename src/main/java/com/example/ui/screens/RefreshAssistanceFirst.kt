/*
 * Wraps one refresh call as a suspend lambda that captures an optional operator, an unlock flag
 * and three Compose state holders, so a coroutine can launch the refresh repeatedly without
 * rebuilding its arguments.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AssistanceFactor
import com.example.data.remote.AssistanceMfaStatus
import com.example.data.remote.AssistanceOperator
import com.example.data.remote.AssistanceQueue

internal class RefreshAssistanceFirst(
    private val operator: AssistanceOperator?,
    private val unlockOnly: Boolean,
    private val mfa: MutableState<AssistanceMfaStatus?>,
    private val selectedFactor: MutableState<AssistanceFactor?>,
    private val queue: MutableState<AssistanceQueue>
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The holders themselves are passed, not their values, so any assignment the refresh makes
        // reaches every reader.
        adminAccountAssistanceDialogRefresh(
            operator = operator,
            unlockOnly = unlockOnly,
            mfa = mfa,
            selectedFactor = selectedFactor,
            queue = queue
        )
    }
}
