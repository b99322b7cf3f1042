/*
 * Shows a confirmation dialog for an account activation request and hands the collected values to
 * the caller through a callback. RegisterScreen keeps its inputs in remembered Compose state,
 * seeded from its parameters. The dialog is drawn only while the submitting flag is true.
 * Confirming or going back clears that flag before the matching callback runs.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.model.Currency
import com.example.ui.components.AppTextField
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

/**
 * Sends the phone parameter, not the typed phoneInput, to onSubmit. The confirm button is enabled
 * only when busy is false and phone is not blank.
 */
@Composable
fun RegisterScreen(
    phone: String,
    customerNameInput: String = "",
    requestedCurrencyInput: Currency = Currency.IQD,
    adminNoteInput: String = "",
    onSubmit: (phone: String, customerName: String, requestedCurrency: Currency, adminNote: String) -> Unit,
    onBack: () -> Unit,
    busy: Boolean = false
) {
    // remember has no keys, so these parameters only seed the state on first composition. Later
    // changes to customerNameInput, requestedCurrencyInput or adminNoteInput do not reach the
    // fields.
    var customerName by remember { mutableStateOf(customerNameInput) }
    var phoneInput by remember { mutableStateOf("") }
    var currency by remember { mutableStateOf(requestedCurrencyInput) }
    // Gates the whole dialog. It starts false, so nothing is drawn until it becomes true.
    var submitting by remember { mutableStateOf(false) }
    var adminNote by remember { mutableStateOf(adminNoteInput) }

    // Confirmation dialog shown before the activation request is sent.
    if (submitting) {
        // Tapping outside only hides the dialog. The dismiss button hides it and also calls
        // onBack. Confirm resets the flag before calling onSubmit, so the dialog closes whatever
        // the callback does.
        AlertDialog(
            onDismissRequest = { submitting = false },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "در صورت غیرفعال بودن سرویس پیامک، مدیر سیستم پس از تایید هویت حساب شما را به صورت امن و با همین واحد پولی فعال می\u200cسازد.",
                        style = ArianaTypography.Secondary
                    )
                    // With no phone passed in, a phone field is offered. With one passed in, the
                    // number and currency are shown read-only.
                    if (phone.isBlank()) {
                        AppTextField(
                            phoneInput,
                            { phoneInput = it },
                            "شماره موبایل",
                            "0700123456",
                            keyboardType = KeyboardType.Phone
                        )
                    } else {
                        // Uses the currency state, so it reflects requestedCurrencyInput as
                        // captured at first composition.
                        Text(
                            "شماره موبایل: $phone • ارز: ${currency.persianName}",
                            style = ArianaTypography.BodyMedium.copy(color = ArianaColors.PrimaryDarkBlue)
                        )
                    }
                    // An optional free-text note. It is sent as typed, and may be empty.
                    AppTextField(
                        adminNote,
                        { adminNote = it },
                        "توضیحات یا روش تماس (اختیاری)",
                        "مثال: تماس تلفنی یا مراجعه به دفتر کابل"
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        submitting = false
                        onSubmit(
                            phone,
                            customerName,
                            currency,
                            adminNote
                        )
                    },
                    enabled = !busy && !phone.isBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = ArianaColors.PrimaryBlue)
                ) { Text("ارسال درخواست تایید", color = Color.White) }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        submitting = false
                        onBack()
                    }
                ) { Text("بازگشت") }
            }
        )
    }
}
