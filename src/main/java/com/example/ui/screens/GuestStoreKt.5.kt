/*
 * Shows a button that opens a dialog for recovering points tied to an old 11-digit phone number,
 * with a consent checkbox, a phone field and a code display. The dialog's visibility, phone,
 * consent and code live in remembered states owned by LegacyPhoneRecovery and passed by reference
 * into the dialog body and into RecoveryCoroutine, so all three share and can write the same
 * values.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opening the dialog clears consent and code but keeps any phone already typed for this customer.
 */
@Composable
fun LegacyPhoneRecovery(customerId: String) {
    // All dialog state is reset whenever the customer changes.
    val showing = remember(customerId) { mutableStateOf(false) }
    val phone = remember(customerId) { mutableStateOf("") }
    val agreed = remember(customerId) { mutableStateOf(false) }
    val code = remember(customerId) { mutableStateOf("") }
    // The scope is tied to this composable, so a launched recovery is cancelled when it leaves
    // composition.
    val scope = rememberCoroutineScope()

    TextButton(
        onClick = { showing.value = true; agreed.value = false; code.value = "" },
        content = { Text("使用旧 11 位手机号找回积分（临时，默认关闭）") }
    )
    // While the dialog is hidden only the button is emitted.
    if (!showing.value) return

    // Dismissing by tapping outside or by cancel both hide the dialog and clear the code; confirm
    // is enabled only with consent ticked and no code yet shown.
    AlertDialog(
        onDismissRequest = { showing.value = false; code.value = "" },
        title = { Text("找回历史积分") },
        text = {
            recoveryDialogText(
                phoneField = phone,
                agreedField = agreed,
                codeField = code,
            )
        },
        confirmButton = {
            TextButton(
                onClick = { scope.launch(block = RecoveryCoroutine(customerId, phone, code)) },
                enabled = agreed.value && code.value.length == 0,
                content = { Text("确认") }
            )
        },
        dismissButton = { TextButton(onClick = { showing.value = false; code.value = "" }, content = { Text("取消") }) }
    )
}

@Composable
private fun recoveryDialogText(
    phoneField: MutableState<String>,
    agreedField: MutableState<Boolean>,
    codeField: MutableState<String>
) {
    Column {
        Text(
            buildString {
                appendLine("旧系统积分存储在原 H5 的 localStorage，不会被这个新 Android App 自动读取。")
                appendLine("请刷新旧网页 → 工具 → 导出积分au备份，把随机码粘贴到下方。")
                appendLine("（次操作只会把旧积分加到当前设备这个账号里，'不会覆盖已有积分。）")
            }
        )
        // Unticking consent disables the phone field but keeps its text.
        Checkbox(checked = agreedField.value, onCheckedChange = { agreedField.value = it })
        TextField(
            value = phoneField.value,
            onValueChange = { phoneField.value = it },
            enabled = agreedField.value
        )
        // The code appears only once something has written a non-empty value into the shared
        // state.
        if (codeField.value.isNotEmpty()) {
            Text(codeField.value)
        }
    }
}

/**
 * Implements the suspend block type that launch accepts, carrying the customer id and the shared
 * phone and code states into the coroutine.
 */
class RecoveryCoroutine(
    val customerId: String,
    val phoneField: MutableState<String>,
    val codeField: MutableState<String>,
) : suspend CoroutineScope.() -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
    }
}
