/*
 * Compose UI for manager credentials: a first-run owner activation screen and a settings section
 * for changing the manager password, both built on the shared PasswordEditor. The editor keeps all
 * form state locally. In first-run mode it works in two steps: JahanApi.startTotpSetup returns a
 * setup token and secret, then a code field appears and JahanApi.activateOwner submits everything.
 * In change mode it goes straight to the code field and JahanApi.changeManagerPassword. A busy
 * flag disables inputs and buttons while a call runs, and an exception's message is shown as plain
 * text.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.data.remote.JahanApi
import kotlinx.coroutines.launch

/** First-run screen where the owner replaces the initial password and sets up Google Authenticator. */
@Composable
fun OwnerFirstLogin(
    onExit: () -> Unit
) {
    // Padding for the keyboard and vertical scrolling keep the lower fields and the submit button
    // reachable while the keyboard is open.
    Column(
        Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("فعال‌سازی حساب مالک", style = MaterialTheme.typography.headlineSmall)
        // onExit is passed as onSuccess, so a successful activation leaves this screen right after
        // the editor clears its fields.
        PasswordEditor(isFirstTime = true, onSuccess = onExit)
        TextButton(onClick = onExit) { }
    }
}

/** Lets the signed-in manager change their own password; non-owners also get the owner invitation. */
@Composable
fun ManagerPasswordSettings() {
    var showChangeForm by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }

    // Toggling the form also clears the last message, so an earlier success note does not linger
    // beside a new form.
    TextButton(onClick = {
        showChangeForm = !showChangeForm
        message = ""
    }) { Text(if (showChangeForm) "بستن تغییر رمز" else "تغییر رمز عبور مدیریت") }

    if (showChangeForm) {
        // On success the form is hidden and a confirmation is shown instead.
        PasswordEditor(isFirstTime = false, onSuccess = {
            showChangeForm = false
            message = "رمز شخصی شما تغییر کرد."
        })
    }

    if (message.isNotEmpty()) {
        Text(message)
    }

    // Id of the owner account
    val isOwner = JahanApi.currentUserOrNull()?.id == "df3f392f-36e7-4fe7-bd4b-a92eb399e035"
    if (!isOwner) OwnerInvitation()
}

/** Simple owner‑invite trigger — only available to non‑owners. */
@Composable
private fun OwnerInvitation() {
    val scope = rememberCoroutineScope()
    var showDialog by remember { mutableStateOf(false) }
    var sending by remember { mutableStateOf(false) }
    var inviteCode by remember { mutableStateOf("") }

    TextButton(onClick = {
        showDialog = true
        inviteCode = ""
    }) { }

    if (showDialog) {
        // Runs in two phases keyed on inviteCode: while it is empty the request button is offered,
        // and afterwards the text shows the returned code or the error message.
        AlertDialog(
            onDismissRequest = { if (!sending) { showDialog = false; inviteCode = "" } },
            confirmButton = {
                if (inviteCode.isEmpty()) {
                    // If the call fails with a null or empty message, inviteCode stays empty and
                    // this button reappears, allowing another try.
                    TextButton(onClick = {
                        sending = true
                        scope.launch {
                            try {
                                inviteCode = JahanApi.issueOwnerInvitation()
                            } catch (e: Exception) {
                                inviteCode = e.message.orEmpty()
                            } finally {
                                sending = false
                            }
                        }
                    }, enabled = !sending) { }
                }
            },
            dismissButton = { TextButton(onClick = { showDialog = false; inviteCode = "" }, enabled = !sending) { } },
            title = { },
            text = {
                Text(
                    if (inviteCode.isEmpty()) {
                        "فقط پیش از فعال‌شدن رمزساز مالک، رمز اولیهٔ جدید صادر می‌شود. رمز قبلی بی‌اعتبار خواهد شد. رمز را خصوصی به خود مالک بدهید."
                    } else inviteCode
                )
            }
        )
    }
}

// ── Reusable inner editor ─────────────────────────────────────────────

@Composable
private fun PasswordEditor(
    isFirstTime: Boolean,
    onSuccess: () -> Unit
) {
    // Coroutines launched here are tied to the composition, so leaving the screen cancels a call
    // that is still running.
    val scope = rememberCoroutineScope()
    var password        by remember { mutableStateOf("") }
    var newPassword     by remember { mutableStateOf("") }
    var confirmPassword  by remember { mutableStateOf("") }
    var otpCode         by remember { mutableStateOf("") }
    var secret          by remember { mutableStateOf("") }
    var setupToken      by remember { mutableStateOf("") }
    var errorMessage    by remember { mutableStateOf("") }
    var busy            by remember { mutableStateOf(false) }

    Text(
        if (isFirstTime) {
            "رمز اولیه را وارد کنید و رمز شخصی خود را بسازید. سپس Google Authenticator را روی همین گوشی فعال کنید."
        } else "برای تغییر رمز، رمز فعلی و یک کد تازهٔ Google Authenticator لازم است."
    )

    // The trailing lambda is PasswordField's onValueChange, so each edit writes straight into the
    // matching state.
    PasswordField(busy, if (isFirstTime) "رمز اولیه" else "رمز فعلی", password)
    { password = it }

    PasswordField(busy, "رمز شخصی جدید (حداقل ۱۲ نویسه)", newPassword)
    { newPassword = it }

    PasswordField(busy, "تأیید رمز جدید", confirmPassword)
    { confirmPassword = it }

    // New password must fit the 72-byte limit, match its confirmation and differ from the current one
    val canSubmit = password.isNotBlank() &&
        newPassword.length >= 12 &&
        newPassword.toByteArray(Charsets.UTF_8).size <= 72 &&
        confirmPassword == newPassword &&
        password != newPassword

    // The setup step needs a valid password set first because it shares canSubmit. Once setupToken
    // is filled, this button disappears and the code section below takes its place.
    if (isFirstTime && setupToken.isEmpty()) {
        Button(onClick = {
            busy = true
            scope.launch {
                try {
                    val setup = JahanApi.startTotpSetup()
                    setupToken = setup.setupToken
                    secret = setup.secret
                    errorMessage = ""
                } catch (e: Exception) {
                    errorMessage = e.message.orEmpty()
                } finally {
                    busy = false
                }
            }
        }, enabled = canSubmit && !busy) { }
    }

    // The secret is placed in a SelectionContainer so it can be copied into the authenticator app.
    if (secret.isNotEmpty()) {
        Text("در Google Authenticator گزینهٔ واردکردن کلید راه‌اندازی را انتخاب کنید. نام را سامانه نمونه و نوع کلید را زمان‌دار بگذارید.")
        SelectionContainer {
            Text(secret)
        }
    }

    // In first-run mode the code field appears only after setup has produced a token, because
    // activateOwner needs that token. In change mode it is shown at once.
    if (!isFirstTime || setupToken.isNotEmpty()) {
        PasswordField(
            busy,
            "کد تازهٔ شش‌رقمی رمزساز",
            otpCode,
            keyboardType = KeyboardType.NumberPassword
        ) {
            // Keeps only digits, normalised to ASCII, and cuts the result at six. Because
            // digitToIntOrNull also reads other Unicode decimal digits, "۱2a34567" becomes
            // "123456".
            otpCode = it.mapNotNull { ch -> ch.digitToIntOrNull() }
                .map { d -> '0' + d }.take(6).joinToString("")
        }

        Button(onClick = {
            busy = true
            scope.launch {
                try {
                    if (isFirstTime) {
                        JahanApi.activateOwner(password, newPassword, setupToken, otpCode)
                    } else {
                        JahanApi.changeManagerPassword(password, newPassword, otpCode)
                    }
                    // All fields, the token and the secret are cleared before onSuccess, so an
                    // editor that stays on screen returns to its empty first stage.
                    password = ""
                    newPassword = ""
                    confirmPassword = ""
                    otpCode = ""
                    setupToken = ""
                    secret = ""
                    errorMessage = ""
                    onSuccess()
                } catch (e: Exception) {
                    errorMessage = e.message.orEmpty()
                } finally {
                    busy = false
                }
            }
        }, enabled = canSubmit && otpCode.length == 6 && !busy) {
            Text(if (isFirstTime) "فعال‌سازی و ورود مجدد" else "ثبت رمز شخصی")
        }
    }

    if (errorMessage.isNotEmpty()) {
        Text(errorMessage)
    }
}

/**
 * Every field is masked and single-line, including the numeric code field, and all are disabled
 * while the editor is busy.
 */
@Composable
private fun PasswordField(
    busy: Boolean,
    label: String,
    value: String,
    keyboardType: KeyboardType = KeyboardType.Password,
    onValueChange: (String) -> Unit
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        Modifier.fillMaxWidth(),
        enabled = !busy,
        label = { Text(label) },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true
    )
}
