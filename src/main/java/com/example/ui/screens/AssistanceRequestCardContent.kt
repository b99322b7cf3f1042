/*
 * Renders one assistance request as a card with a title for its kind, the requester's details and
 * approve and reject buttons. The caller passes in every piece of state as a MutableState holder.
 * The card reads only busy itself and passes the rest to the ApproveAssistanceRequest and
 * RejectAssistanceRequest click handlers. Approve needs both !busy and canAct, while reject needs
 * only !busy.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.data.remote.AssistanceKind
import com.example.data.remote.AssistanceQueue
import com.example.data.remote.AssistanceRequest
import com.example.ui.theme.ArianaTypography

private class AssistanceRequestCardContent(private val request: AssistanceRequest, private val queue: AssistanceQueue, private val busy: MutableState<Boolean>, private val selected: MutableState<AssistanceRequest?>, private val approval: MutableState<Boolean>, private val identityChecked: MutableState<Boolean>, private val error: MutableState<String?>) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // Recovery requests can only be approved once recovery codes are enabled.
        val canAct = request.kind == AssistanceKind.PROVISIONING || queue.recoveryEnabled
        Column(Modifier.fillMaxWidth().padding(12.dp)) {
            // Only PROVISIONING gets the first title; every other kind falls through to the
            // second.
            Text(if (request.kind == AssistanceKind.PROVISIONING) "ایجاد حساب" else "بازیابی حساب", style = ArianaTypography.CardTitle)
            if (request.fullName.isNotBlank()) Text(request.fullName, style = ArianaTypography.BodyMedium)
            Text(request.phone, style = ArianaTypography.BodyMedium)
            // Currency appears only for provisioning requests, so a recovery card omits it.
            if (request.kind == AssistanceKind.PROVISIONING) Text("واحد پول: ${request.currency}", style = ArianaTypography.Secondary)
            // This notice appears only for a non-provisioning request while queue.recoveryEnabled
            // is false, which is the case that disables approve.
            if (!canAct) Text("صدور کد بازیابی هنوز فعال نیست.", style = ArianaTypography.Secondary)
            Row(Modifier) {
                // remember is keyed on request, so the handler is rebuilt only when a different
                // request is shown. The tag embeds the id, so for id 7 the tag is
                // assistance_approve_7 and each card's button stays distinct.
                TextButton(
    onClick = remember(request) { ApproveAssistanceRequest(request, selected, approval, identityChecked, error) },
    Modifier.testTag("assistance_approve_${request.id}"),
    enabled = !busy.value && canAct,
    content = ComposableSingletons.AdminAccountAssistanceUiKt.approveContent
)
                // Reject ignores canAct, so a recovery request can still be rejected before
                // recovery codes are enabled.
                TextButton(
    onClick = remember(request) { RejectAssistanceRequest(request, selected, approval, identityChecked, error) },
    Modifier.testTag("assistance_reject_${request.id}"),
    enabled = !busy.value,
    content = ComposableSingletons.AdminAccountAssistanceUiKt.rejectContent
)
            }
        }
    }
}
