/*
 * Compose UI for manager credentials: a first-run owner activation screen and a settings section
 * for changing the manager password, both built on the shared PasswordEditor. The editor keeps all
 * form state locally. In first-run mode it works in two steps: JahanApi.startTotpSetup returns a
 * setup token and secret, then a code field appears and JahanApi.activateOwner submits everything.
 * In change mode it finds or enrolls the factor, then goes straight to the code field and the
 * password change (passwordEditorChangePassword, with passwordEditorEnroll for the factor). A busy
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import com.example.data.remote.JahanApiException
import io.ktor.http.HttpMethod
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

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
        TextButton(onClick = onExit) {
            Text("\u062e\u0631\u0648\u062c")
        }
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
    // Replacing the manager's authenticator (AdminTotpRotationUi.kt); it needs the session at aal2.
    JahanApi.currentUserOrNull()?.let { AdminTotpRotationButton(it.id) }
}

/** Simple owner‑invite trigger — only available to non‑owners. */
@Composable
private fun OwnerInvitation() {
    val scope = rememberCoroutineScope()
    var showDialog by remember { mutableStateOf(false) }
    val sendingState = remember { mutableStateOf(false) }
    var sending by sendingState
    val inviteCodeState = remember { mutableStateOf("") }
    var inviteCode by inviteCodeState

    TextButton(onClick = {
        showDialog = true
        inviteCode = ""
    }) {
        Text("\u062a\u062d\u0648\u06cc\u0644 \u0631\u0645\u0632 \u0627\u0648\u0644\u06cc\u0647 \u0628\u0647 \u0645\u0627\u0644\u06a9")
    }

    if (showDialog) {
        // Runs in two phases keyed on inviteCode: while it is empty the request button is offered,
        // and afterwards the text shows the returned code or the error message.
        AlertDialog(
            onDismissRequest = { if (!sending) { showDialog = false; inviteCode = "" } },
            confirmButton = {
                if (inviteCode.isEmpty()) {
                    // A failure fills inviteCode with a fixed notice; closing and reopening the
                    // dialog allows another try.
                    TextButton(onClick = {
                        sending = true
                        scope.launch { ownerInvitationBootstrap(inviteCodeState, sendingState) }
                    }, enabled = !sending) {
                        Text("\u0635\u062f\u0648\u0631 \u0631\u0645\u0632 \u0627\u0648\u0644\u06cc\u0647")
                    }
                }
            },
            dismissButton = { TextButton(onClick = { showDialog = false; inviteCode = "" }, enabled = !sending) {
                Text("\u0628\u0633\u062a\u0646")
            } },
            title = {
                Text("\u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0627\u0648\u0644\u06cc\u0647\u0654 \u0645\u0627\u0644\u06a9")
            },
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
    // The fields are also kept as state objects for the password change, which takes them as such.
    val passwordState = remember { mutableStateOf("") }
    val newPasswordState = remember { mutableStateOf("") }
    val confirmPasswordState = remember { mutableStateOf("") }
    val otpCodeState = remember { mutableStateOf("") }
    val secretState = remember { mutableStateOf("") }
    val errorMessageState = remember { mutableStateOf("") }
    val busyState = remember { mutableStateOf(false) }
    val factorId = remember { mutableStateOf("") }
    var password        by passwordState
    var newPassword     by newPasswordState
    var confirmPassword  by confirmPasswordState
    var otpCode         by otpCodeState
    var secret          by secretState
    var setupToken      by remember { mutableStateOf("") }
    var errorMessage    by errorMessageState
    var busy            by busyState

    // In change mode the editor first finds the verified factor, or enrolls one and shows its secret.
    if (!isFirstTime) LaunchedEffect(Unit) {
        busy = true
        passwordEditorEnroll(factorId, secretState, errorMessageState, busyState)
    }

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
        }, enabled = canSubmit && !busy) {
            Text("\u0631\u0627\u0647\u200c\u0627\u0646\u062f\u0627\u0632\u06cc \u0631\u0645\u0632\u0633\u0627\u0632 \u0631\u0648\u06cc \u06af\u0648\u0634\u06cc")
        }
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
                        // The change clears the fields, reports its failure and clears busy itself;
                        // a factor enrolled just now (its secret shown) is verified with it.
                        return@launch passwordEditorChangePassword(secret.isNotEmpty(), passwordState, newPasswordState,
                            confirmPasswordState, otpCodeState, factorId, secretState, errorMessageState, busyState, onSuccess)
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

/*
 * Asks the server, via an empty POST, to issue the owner's initial password and writes a sign-in
 * notice containing it into info. Any failure instead shows a fixed notice that reissue is
 * refused, and busy is cleared either way.
 */
suspend fun ownerInvitationBootstrap(info: MutableState<String>, busy: MutableState<Boolean>) {
    try {
        val r = JahanApi.request(HttpMethod.Post, "/api/manager/owner-bootstrap", buildJsonObject { })
        // getValue throws if the reply lacks "initial", so a malformed response also ends in the
        // catch branch.
        info.value =
            "شناسه: owner@demo.example\n" +
                "رمز اولیه (۳۰ دقیقه اعتبار):\n" +
                Json.parseToJsonElement(r.data).jsonObject.getValue("initial").jsonPrimitive.content
    } catch (e: Exception) {
        info.value = "رمز صادر نشد. اگر رمزساز یا رمز شخصی مالک فعال باشد، صدور دوباره مجاز نیست."
    } finally {
        busy.value = false
    }
}

/*
 * Submits a password change built from the current password, the new password and the code, and
 * clears the form only when the server accepts it.
 */
suspend fun passwordEditorChangePassword(first: Boolean, old: MutableState<String>, pass: MutableState<String>, repeat: MutableState<String>, code: MutableState<String>, fid: MutableState<String>, secret: MutableState<String>, notice: MutableState<String>, busy: MutableState<Boolean>, done: () -> Unit) {
    try {
        JahanApi.request(HttpMethod.Post, "/api/auth/password/change", buildJsonObject {
            put("current_password", old.value)
            put("password", pass.value)
            put("code", code.value)
            // factor_id is sent only when first is true; otherwise the request carries no factor
            // id.
            if (first) put("factor_id", fid.value)
        })
        // repeat is never sent, yet it is wiped with the other fields before done() runs, so no
        // password stays in state.
        old.value = ""
        pass.value = ""
        repeat.value = ""
        code.value = ""
        secret.value = ""
        done()
    } catch (e: Exception) {
        // The code is cleared on every failure, forcing a fresh one; status 429 gets a retry-later
        // notice and all else a generic one.
        code.value = ""
        notice.value =
            if ((e as? JahanApiException)?.statusCode == 429) {
                "تلاش\u200cهای زیاد؛ چند دقیقه بعد دوباره کوشش کنید."
            } else {
                "تغییر تأیید نشد. رمز فعلی و کد تازه را بررسی کنید."
            }
    } finally {
        busy.value = false
    }
}

/*
 * Prepares the factor that the password editor needs, storing its id in fid, and sets a notice if
 * the server calls fail.
 */
suspend fun passwordEditorEnroll(fid: MutableState<String>, secret: MutableState<String>, notice: MutableState<String>, busy: MutableState<Boolean>) {
    try {
        // Reuse an already verified factor; otherwise enroll a new one and show its secret
        val t = JahanApi.factors().firstOrNull { it.isVerified }
        if (t != null) fid.value = t.id
        else {
            // secret is filled only for a new enrollment, so reusing a verified factor leaves it
            // unchanged.
            val e = JahanApi.enroll("Demo Net Owner"); fid.value = e.id; secret.value = e.secret
        }
    } catch (e: Exception) {
        notice.value = "راه\u200cاندازی رمزساز ممکن نشد. اتصال را بررسی کنید."
    } finally {
        busy.value = false
    }
}
