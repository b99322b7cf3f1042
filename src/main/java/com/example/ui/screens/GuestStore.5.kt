/*
 * Provides two Compose pieces for customer records. LegacyPhoneRecoveryContent holds no state: the
 * caller owns the phone text, the check flag and the status, and updates them through the
 * callbacks. DirectCustomerCreation is self-contained. A button opens a dialog whose form values
 * live in remembered locals. Submitting calls Cloud.createCustomerWithOpeningDebt in a coroutine,
 * and is only possible once a name is entered and any phone number has been confirmed.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

// Scrollable body of LegacyPhoneRecovery: phone field, ownership check and status line.
@Composable
private fun LegacyPhoneRecoveryContent(
    notesOk: Boolean,
    manualPhone: String,
    status: String,
    onNotesOk: (Boolean) -> Unit,
    onManualPhone: (String) -> Unit
) {
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState())
    ) {
        // The field shows only what the caller passes back, so onManualPhone must store the new
        // text or typing has no visible effect.
        OutlinedTextField(manualPhone, onManualPhone, label = { Text("شماره تلفن رکورد ثبت‌شده") })
        Row {
            // The checked state comes from notesOk, so it only changes when the caller applies the
            // value sent to onNotesOk.
            Checkbox(checked = notesOk, onCheckedChange = onNotesOk)
            Text("هویت این مشتری و مالکیت شماره را بررسی کردم.")
        }
        Text(status)
    }
}
@Composable
private fun DirectCustomerCreation() {
    // open decides whether the dialog is shown, and scope runs the create call outside of
    // composition.
    var open by remember { mutableStateOf(false) }; val scope = rememberCoroutineScope()
    TextButton(onClick = { open = true }) { Text("افزودن مشتری بدهکار") }
    // Because of this early return, the form state below is only composed while the dialog is
    // open.
    if (!open) return
    var name by remember { mutableStateOf("") }; var phone by remember { mutableStateOf("") }; var opening by remember { mutableStateOf("") }; var currency by remember { mutableStateOf("AFN") }; var note by remember { mutableStateOf(false) }; var blind by remember { mutableStateOf(false) }; var phoneOk by remember { mutableStateOf("") }; var error by remember { mutableStateOf("") }
    // Dismissing is ignored while a submission is running.
    fun close() { if (!blind) open = false }
    // Submitting sends a blank phone or opening amount as null. blind is true for the whole call
    // and is reset on both success and failure. Failure shows the exception message or a fallback
    // text. Example: after confirming "0700", editing the phone to "07001" makes phoneOk differ
    // from phone, so the button is disabled.
    AlertDialog(::close, {
        // phoneOk holds the phone number that was confirmed, so editing the phone clears the confirmation.
        androidx.compose.material3.Button({ if (!blind && name.isNotBlank()) scope.launch { error=""; blind=true; runCatching { Cloud.createCustomerWithOpeningDebt(name, phone.ifBlank { null }, opening.ifBlank { null }, currency, note) }.onSuccess { open=false }.onFailure { error = it.message ?: "افزودن مشتری ناموفق بود." }; blind=false } }, enabled=name.isNotBlank() && !blind && (phone.isBlank() || phoneOk == phone)) { Text("ثبت") }
    }, dismissButton = { TextButton({ if (!blind) open=false }) { Text("بستن") } }, title={Text("افزودن مشتری بدهکار")}, text={Column(verticalArrangement=Arrangement.spacedBy(AppSpacing.sm)){
        OutlinedTextField(name,{name=it},label={Text("نام کامل")},singleLine=true,modifier=Modifier.fillMaxWidth()); OutlinedTextField(phone,{phone=it},label={Text("شماره تلفن")},singleLine=true,modifier=Modifier.fillMaxWidth())
        // The currency starts as "AFN" and is sent unchanged as free text.
        OutlinedTextField(opening,{opening=it},label={Text("شروع قرض")},singleLine=true,modifier=Modifier.fillMaxWidth()); OutlinedTextField(currency,{currency=it},label={Text("واحد پول")},singleLine=true,modifier=Modifier.fillMaxWidth())
        // Ticking stores the current phone as confirmed, and unticking clears it. The box appears
        // only when a phone is entered.
        Row(verticalAlignment=Alignment.CenterVertically){Checkbox(note,{note=it}); Text("ثبت در یادداشت‌های مشتری")}; if(phone.isNotBlank()){Row(verticalAlignment=Alignment.CenterVertically){Checkbox(phoneOk == phone,{phoneOk = if (it) phone else ""}); Text("شماره تلفن بررسی شد.")}}
        // The error is cleared when each submission starts, so only the latest failure is shown.
        Text("نام، شروع قرض و واحد پول بعد از ثبت مستقیماً به همان مشتری وصل می‌شوند."); if(error.isNotBlank()) ErrorText(error)
    }})
}
