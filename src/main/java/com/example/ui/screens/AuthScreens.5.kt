/*
 * Builds a modal dialog that collects a one-time manager code and a new password, and hands both
 * to the caller. Each field's text is held in local state, and confirming reports both values,
 * then closes the dialog.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import com.example.R
import com.example.ui.components.AppTextField
import com.example.ui.theme.ArianaColors

/**
 * The dialog never validates against any server. It reports the raw strings through onConfirm and
 * leaves the result to the caller, which controls the busy state through loading.
 */
@Composable
private fun ManagerCodeDialog(
    loading: Boolean,
    onConfirm: (code: String, newPassword: String) -> Unit,
    onDismiss: () -> Unit
) {
    // Both values are remembered only while the dialog stays in composition, so reopening it
    // starts with empty fields.
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }

    // Confirm is enabled only when loading is false, the code is exactly 64 hex digits, and the
    // password has at least 12 characters; 63 hex digits keeps it disabled. Pressing it calls
    // onConfirm and then onDismiss at once, so the dialog closes without waiting for any outcome.
    AlertDialog(
        onDismissRequest = onDismiss,
        // Secure flag keeps the code and password out of screenshots and recents
        properties = DialogProperties(securePolicy = SecureFlagPolicy.SecureOn),
        containerColor = ArianaColors.Surface,
        shape = RoundedCornerShape(16.dp),
        title = { Text(stringResource(R.string.setup_manager_dialog_title), color = ArianaColors.TextPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The input filter does not restrict letters to hex. Pasting "ab cd" yields
                // "abcd", so only the confirm check enforces the hex format.
                AppTextField(
                    value = code,
                    // Whitespace is stripped and the code is capped at 64 characters
                    onValueChange = { code = it.filterNot { ch -> ch.isWhitespace() }.take(64) },
                    label = "\u06a9\u062f \u06cc\u06a9\u200c\u0628\u0627\u0631\u0645\u0635\u0631\u0641 \u0645\u062f\u06cc\u0631",
                    placeholder = "",
                    isPassword = true,
                    contentDescription = "manager_activation_code"
                )
                // The password is neither trimmed nor capped; only its length is checked.
                AppTextField(
                    value = newPassword,
                    onValueChange = { newPassword = it },
                    label = "\u0631\u0645\u0632 \u062c\u062f\u06cc\u062f",
                    placeholder = "\u062d\u062f\u0627\u0642\u0644 \u06f1\u06f2 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631",
                    isPassword = true,
                    contentDescription = "manager_activation_password"
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(code, newPassword); onDismiss() },
                enabled = !loading &&
                    code.matches(Regex("[0-9a-fA-F]{64}")) &&
                    newPassword.length >= 12,
                colors = ButtonDefaults.buttonColors(containerColor = ArianaColors.PrimaryBlue)
            ) { Text(stringResource(R.string.setup_activate)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel shares onDismiss with outside taps and back presses, so the caller cannot
                // tell them apart.
                Text(stringResource(R.string.action_cancel), color = ArianaColors.TextSecondary)
            }
        }
    )
}
