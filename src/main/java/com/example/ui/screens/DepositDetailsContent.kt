/*
 * Renders one deposit request as a card and, for pending requests, the admin controls that approve
 * or reject it. The caller owns three MutableState holders that this composable writes into: the
 * id chosen for a payment snapshot, the request whose receipt should be opened, and a map of draft
 * notes keyed by request id. No review happens here. Approval and rejection are handed to
 * onReviewDeposit with the request id, an approve flag and the current draft note.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.repository.BackendMode
import com.example.domain.model.DepositRequest
import com.example.domain.model.DepositStatus
import com.example.domain.model.UserProfile
import com.example.domain.model.UserRole
import com.example.domain.model.formatCurrencyAmount
import com.example.ui.ArianaAppUiState
import com.example.ui.components.AppTextField
import com.example.ui.components.PrimaryButton
import com.example.ui.components.SecondaryButton
import com.example.ui.components.formatPersianDateTime
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

@Composable
internal fun DepositDetailsContent(
    request: DepositRequest,
    state: ArianaAppUiState,
    profile: UserProfile?,
    selectedPaymentSnapshot: MutableState<String>,
    selectedReceipt: MutableState<DepositRequest?>,
    noteById: MutableState<Map<String, String>>,
    onReviewDeposit: (String, Boolean, String?) -> Unit,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(request.userName, style = ArianaTypography.SectionHeading)
            // The amount is held in minor units and formatted together with the request's own
            // currency.
            Text(formatCurrencyAmount(request.amountMinor, request.currency), style = ArianaTypography.SectionHeading.copy(color = ArianaColors.PrimaryBlue))
        }
        Text("شماره پیگیری: ${request.paymentReference}", style = ArianaTypography.BodyMedium)
        // The notes line appears only when the notes contain something other than whitespace.
        if (request.notes.isNotBlank()) Text("توضیحات: ${request.notes}", style = ArianaTypography.Secondary)
        // Shown only in live Supabase mode for an admin profile, so a null profile hides it. The
        // click stores the request id, not the payment reference, in selectedPaymentSnapshot.
        if (state.backendMode == BackendMode.LiveSupabase && profile?.role == UserRole.ADMIN) {
            TextButton(onClick = {
                selectedPaymentSnapshot.value = request.id
            }, enabled = state.isOnline) {
                Text("کپی رفرنس پرداخت")
            }
        }
        // A null or blank receiptUri hides the receipt button even in live mode.
        if (state.backendMode == BackendMode.LiveSupabase && !request.receiptUri.isNullOrBlank()) {
            TextButton(onClick = { selectedReceipt.value = request }, enabled = state.isOnline) { Text("مشاهده رسید پرداخت") }
        }
        Text(
            text = "وضعیت: ${request.status.persianLabel} • ${formatPersianDateTime(request.createdAtEpochMs)}",
            style = ArianaTypography.Caption,
        )
        // Only pending requests get the note field and review buttons. Other statuses stay
        // read-only.
        if (request.status == DepositStatus.PENDING) {
            // A request with no draft yet reads as an empty note.
            val note = noteById.value[request.id].orEmpty()
            AppTextField(
                note,
                {
                    // A fresh map is assigned rather than changing the old one in place, so the
                    // state holder gets a new value and observers recompose.
                    noteById.value =
                        noteById.value.toMutableMap().apply { put(request.id, it) }
                },
                "یادداشت مدیر",
                "تایید دریافت وجه...",
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Passes the stored note, which is null if the admin never typed one. Both buttons
                // are disabled while offline or while state.actionInProgress is true.
                PrimaryButton(
                    "تأیید و شارژ حساب",
                    { onReviewDeposit(request.id, true, noteById.value[request.id]) },
                    Modifier.weight(1f),
                    enabled = state.isOnline && !state.actionInProgress,
                )
                // Same call as approve, but with false as the approve flag.
                SecondaryButton(
                    "رد درخواست",
                    { onReviewDeposit(request.id, false, noteById.value[request.id]) },
                    Modifier.weight(1f),
                    enabled = state.isOnline && !state.actionInProgress,
                    tint = ArianaColors.Error,
                )
            }
        }
    }
}
