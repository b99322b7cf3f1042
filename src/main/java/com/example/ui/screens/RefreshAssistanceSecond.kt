/*
 * Packages a refresh into a suspend function object holding a nullable operator, an unlock flag
 * and three shared Compose state holders, letting a caller start the same refresh from any
 * coroutine, as often as needed.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AssistanceFactor
import com.example.data.remote.AssistanceMfaStatus
import com.example.data.remote.AssistanceOperator
import com.example.data.remote.AssistanceQueue

internal class RefreshAssistanceSecond(
    private val operator: AssistanceOperator?,
    private val unlockOnly: Boolean,
    private val mfa: MutableState<AssistanceMfaStatus?>,
    private val selectedFactor: MutableState<AssistanceFactor?>,
    private val queue: MutableState<AssistanceQueue>
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Handing over the MutableState objects rather than snapshots lets the refresh write
        // results that composables reading them see.
        adminAccountAssistanceDialogRefresh(
            operator = operator,
            unlockOnly = unlockOnly,
            mfa = mfa,
            selectedFactor = selectedFactor,
            queue = queue
        )
    }
}
