/*
 * Issues a code for a manager, by verified invitation or verified recovery, and stores the result
 * in Compose state; managerIssuance is cleared in every case, even on failure.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AssistanceActivation
import com.example.data.remote.AssistanceOperator
import com.example.domain.model.Currency

private suspend fun issueAssistanceCode(
    mode: ManagerIssuance,
    operator: AssistanceOperator,
    phone: String,
    name: String?,
    currency: Currency?,
    managerIssuedCode: MutableState<Boolean>,
    activation: MutableState<AssistanceActivation?>,
    managerIssuance: MutableState<ManagerIssuance?>,
) {
    try {
        val issued = if (mode == ManagerIssuance.INVITATION) {
            // An invitation needs both name and currency: checkNotNull throws
            // IllegalStateException if either is null, before the operator is called.
            operator.inviteVerified(phone, checkNotNull(name), checkNotNull(currency), true)
        } else {
            operator.initiateVerifiedRecovery(phone, true)
        }
        managerIssuedCode.value = true
        activation.value = issued
    } finally {
        managerIssuance.value = null
    }
}
