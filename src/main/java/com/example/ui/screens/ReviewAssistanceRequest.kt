/*
 * Sends the manager's approve-or-reject decision for one request, removes that request from the
 * cached queue, and then shows either the issued activation or a feedback message.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AssistanceActivation
import com.example.data.remote.AssistanceOperator
import com.example.data.remote.AssistanceQueue
import com.example.data.remote.AssistanceRequest

private suspend fun reviewAssistanceRequest(
    operator: AssistanceOperator,
    request: AssistanceRequest,
    approval: MutableState<Boolean>,
    identityChecked: MutableState<Boolean>,
    queue: MutableState<AssistanceQueue?>,
    managerIssuedCode: MutableState<Boolean>,
    activation: MutableState<AssistanceActivation?>,
    feedback: MutableState<String?>,
    selected: MutableState<AssistanceRequest?>,
) {
    try {
        val issued = operator.review(request.id, approval.value, identityChecked.value)
        val current = queue.value
        // A null queue stays null; otherwise the copy drops every request carrying this id.
        queue.value = current?.copy(requests = current.requests.filterNot { it.id == request.id })
        if (approval.value) {
            managerIssuedCode.value = false
            activation.value = checkNotNull(issued)
        } else {
            feedback.value = "درخواست رد شد."
        }
    } catch (throwable: Exception) {
        // Any failure, including a null activation on approval, clears the cached queue and
        // rethrows; finally still resets the selection and the identity check.
        queue.value = null
        throw throwable
    } finally {
        selected.value = null
        identityChecked.value = false
    }
}
