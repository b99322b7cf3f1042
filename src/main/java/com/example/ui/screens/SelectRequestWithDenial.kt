/*
 * Builds a click handler that picks one request for denial, writing four shared Compose state
 * holders in one synchronous call.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AssistanceRequest

internal class SelectRequestWithDenial(
    private val request: AssistanceRequest,
    private val selected: MutableState<AssistanceRequest?>,
    private val approval: MutableState<Boolean?>,
    private val identityChecked: MutableState<Boolean>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Select the request for denial and reset the identity check and error
        selected.value = request
        // False marks denial, while the approval handler stores true, so readers branch on this
        // flag, not on the request.
        approval.value = false
        identityChecked.value = false
        error.value = null
    }
}
