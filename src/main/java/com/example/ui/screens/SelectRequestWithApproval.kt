/*
 * Builds a click handler that picks one request for approval, writing four shared Compose state
 * holders in one synchronous call.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AssistanceRequest

internal class SelectRequestWithApproval(
    private val request: AssistanceRequest,
    private val selected: MutableState<AssistanceRequest?>,
    private val approval: MutableState<Boolean?>,
    private val identityChecked: MutableState<Boolean>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Select the request for approval and reset the identity check and error
        selected.value = request
        // True marks approval, while the denial handler stores false, so the nullable flag also
        // keeps null apart from both.
        approval.value = true
        identityChecked.value = false
        error.value = null
    }
}
