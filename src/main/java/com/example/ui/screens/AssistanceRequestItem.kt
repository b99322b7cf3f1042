/*
 * Adds one card per assistance request to a lazy list, filling each with AssistanceCardContent and
 * handing it the shared queue and screen state holders.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import com.example.data.remote.AssistanceQueue
import com.example.data.remote.AssistanceRequest
import com.example.ui.theme.ArianaColors

/**
 * Being a LazyListScope extension, this can only be called inside a lazy list's content block,
 * such as a LazyColumn.
 */
internal fun LazyListScope.assistanceRequestItems(
    items: List<AssistanceRequest>,
    requests: AssistanceQueue,
    busy: MutableState<Boolean>,
    selected: MutableState<AssistanceRequest?>,
    approval: MutableState<ApprovalStatus>,
    identityChecked: MutableState<Boolean>,
    error: MutableState<String?>
) {
    // One card per pending assistance request
    items(items) { request ->
        Card(
            colors = CardDefaults.cardColors(containerColor = ArianaColors.Background)
        ) {
            // Every card gets the same MutableState instances, so a write through one card is
            // visible to all cards and the rest of the screen.
            AssistanceCardContent(request, requests, busy, selected, approval, identityChecked, error)
        }
    }
}
