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
    selectedPaymentSnapshot: MutableState<String?>,
    selectedReceipt: MutableState<DepositRequest?>,
    noteById: MutableState<Map<String, String>>,
    onReviewDeposit: (String, Boolean, String) -> Unit,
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
            TextButton(onClick = SelectPaymentSnapshotAction(request, selectedPaymentSnapshot), enabled = state.isOnline) {
                Text("کپی رفرنس پرداخت")
            }
        }
        // A null or blank receiptUri hides the receipt button even in live mode.
        if (state.backendMode == BackendMode.LiveSupabase && !request.receiptUri.isNullOrBlank()) {
            TextButton(onClick = SelectReceiptAction(request, selectedReceipt), enabled = state.isOnline) { Text("مشاهده رسید پرداخت") }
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
                NoteTextChangeHandler(request, noteById),
                "یادداشت مدیر",
                "تایید دریافت وجه...",
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Passes the stored note: empty for an approval the admin typed none for, and the
                // default reason for such a rejection. Both buttons
                // are disabled while offline or while state.actionInProgress is true.
                PrimaryButton(
                    "تأیید و شارژ حساب",
                    ApproveDepositAction(onReviewDeposit, request, noteById),
                    Modifier.weight(1f),
                    enabled = state.isOnline && !state.actionInProgress,
                )
                // Same call as approve, but with false as the approve flag.
                SecondaryButton(
                    "رد درخواست",
                    RejectDepositAction(onReviewDeposit, request, noteById),
                    Modifier.weight(1f),
                    enabled = state.isOnline && !state.actionInProgress,
                    tint = ArianaColors.Error,
                )
            }
        }
    }
}

/*
 * Sends an approval for one deposit through the review callback, with the note entered for that
 * deposit.
 */
private class ApproveDepositAction(
    private val onReviewDeposit: (String, Boolean, String) -> Unit,
    private val depositRequest: DepositRequest,
    private val noteById: MutableState<Map<String, String>>,
) : () -> Unit {
    override fun invoke() {
        // A deposit with no stored note passes an empty string.
        onReviewDeposit(
            depositRequest.id,
            true,
            noteById.value[depositRequest.id].orEmpty())
    }
}

/*
 * Sends a rejection for one deposit through the review callback, with the note entered for that
 * deposit.
 */
private class RejectDepositAction(
    private val onReviewDeposit: (String, Boolean, String) -> Unit,
    private val depositRequest: DepositRequest,
    private val noteById: MutableState<Map<String, String>>,
) : () -> Unit {
    override fun invoke() {
        // Only a missing entry gets the fixed default text. An empty stored note is sent as it is.
        onReviewDeposit(
            depositRequest.id,
            false,
            noteById.value[depositRequest.id] ?: "عدم تطابق رسید")
    }
}

/*
 * Stores a deposit's id in shared Compose state when invoked, marking which payment snapshot is
 * selected.
 */
private class SelectPaymentSnapshotAction(
    private val depositRequest: DepositRequest,
    private val selectedPaymentSnapshot: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedPaymentSnapshot.value = depositRequest.id
    }
}

/*
 * Puts the whole deposit object into shared state when invoked, so readers of selectedReceipt see
 * every field.
 */
private class SelectReceiptAction(
    private val depositRequest: DepositRequest,
    private val selectedReceipt: MutableState<DepositRequest?>,
) : () -> Unit {
    override fun invoke() {
        selectedReceipt.value = depositRequest
    }
}

/*
 * Keeps each deposit's note text in shared state, keyed by deposit id.
 */
private class NoteTextChangeHandler(
    private val depositRequest: DepositRequest,
    private val noteById: MutableState<Map<String, String>>,
) : (String) -> Unit {
    override fun invoke(txt: String) {
        // A new map replaces the old one, and the same id overwrites its earlier note.
        noteById.value = noteById.value + (depositRequest.id to txt)
    }
}
