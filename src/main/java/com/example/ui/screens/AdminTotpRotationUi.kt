/*
 * The manager's authenticator (TOTP) rotation: a button opens a dialog over AdminTotpRotation that
 * lists the verified factors; tapping one enrolls a replacement and shows its setup key, a code
 * from the new authenticator verifies it, and then the previous factor is removed. Closing the
 * dialog while a replacement is still unverified abandons it. Every step runs with busy set and
 * shows a failure as text; the gateway needs the session at aal2.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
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
import com.example.data.remote.AdminTotpRotation
import com.example.data.remote.PendingRotationFactor
import com.example.data.remote.RotationFactor
import com.example.data.remote.SupabaseAdminTotpGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Opens the rotation dialog for the signed-in manager [userId]. */
@Composable
fun AdminTotpRotationButton(userId: String) {
    var open by remember { mutableStateOf(false) }
    TextButton(onClick = { open = true }) {
        Text("تعویض رمزساز مدیر")
    }
    if (open) AdminTotpRotationDialog(remember(userId) { AdminTotpRotation(SupabaseAdminTotpGateway(userId)) }) { open = false }
}

@Composable
private fun AdminTotpRotationDialog(rotation: AdminTotpRotation, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val factors = remember { mutableStateOf(emptyList<RotationFactor>()) }
    val selected = remember { mutableStateOf<RotationFactor?>(null) }
    val pending = remember { mutableStateOf<PendingRotationFactor?>(null) }
    val proof = remember { mutableStateOf<AdminTotpRotation.VerifiedReplacement?>(null) }
    val code = remember { mutableStateOf("") }
    val finished = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val step: (suspend () -> Unit) -> Unit = { block ->
        busy.value = true
        error.value = null
        scope.launch {
            try {
                block()
            } catch (e: Exception) {
                error.value = "انجام نشد. ورود دومرحله‌ای و کد را بررسی کنید و دوباره بکوشید."
            } finally {
                busy.value = false
            }
        }
    }
    LaunchedEffect(Unit) { step { loadFactors(rotation, factors) } }
    val close = dismissAction(onClose, busy, selected, pending, code, rotation, scope, error)

    AlertDialog(
        onDismissRequest = close,
        title = { Text("تعویض رمزساز مدیر") },
        text = {
            Column {
                val fresh = pending.value
                when {
                    finished.value -> Text("رمزساز تازه جایگزین شد و رمزساز قبلی حذف شد.")
                    proof.value != null -> Text("رمزساز تازه تأیید شد. اکنون رمزساز قبلی را حذف کنید.")
                    fresh != null -> {
                        Text("این کلید را در Google Authenticator به‌صورت زمان‌دار وارد کنید:")
                        SelectionContainer { Text(fresh.setupKey) }
                        OutlinedTextField(
                            value = code.value,
                            onValueChange = { code.value = it.filter(Char::isDigit).take(6) },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy.value,
                            label = {
                                Text("کد شش‌رقمی رمزساز تازه")
                            },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                            singleLine = true
                        )
                    }
                    else -> {
                        Text("رمزسازی را که جایگزین می‌شود انتخاب کنید:")
                        factors.value.forEach { item ->
                            TextButton(onClick = {
                                selected.value = item
                                step { startRotation(rotation, item, pending) }
                            }, enabled = !busy.value) { Text(item.label) }
                        }
                    }
                }
                error.value?.let { Text(it) }
            }
        },
        confirmButton = {
            val old = selected.value
            val fresh = pending.value
            val replacement = proof.value
            when {
                finished.value -> Unit
                replacement != null -> TextButton(onClick = {
                    step { retireAndFinish(rotation, replacement, finished) }
                }, enabled = !busy.value) {
                    Text("حذف رمزساز قبلی")
                }
                old != null && fresh != null -> TextButton(onClick = {
                    step { verifyReplacement(rotation, old, fresh, code.value, proof, pending) }
                }, enabled = code.value.length == 6 && !busy.value) {
                    Text("تأیید رمزساز تازه")
                }
                else -> TextButton(onClick = { step { loadFactors(rotation, factors) } }, enabled = !busy.value) {
                    Text("دوباره بررسی کن")
                }
            }
        },
        dismissButton = { TextButton(onClick = close, enabled = !busy.value) { Text("بستن") } }
    )
}

/*
 * Closes the dialog. A replacement that was enrolled but never verified is abandoned first, so no
 * stray factor stays enrolled; if that fails the dialog stays open with the error.
 */
private fun dismiss(
    onClose: () -> Unit,
    busy: MutableState<Boolean>,
    selected: MutableState<RotationFactor?>,
    pending: MutableState<PendingRotationFactor?>,
    code: MutableState<String>,
    rotation: AdminTotpRotation,
    scope: CoroutineScope,
    error: MutableState<String?>
) {
    val old = selected.value
    val fresh = pending.value
    if (busy.value) return
    if (old == null || fresh == null) return onClose()
    busy.value = true
    scope.launch {
        try {
            rotation.abandon(old.id, fresh.id)
            pending.value = null
            code.value = ""
            onClose()
        } catch (e: Exception) {
            error.value = "رمزساز تازهٔ تأییدنشده حذف نشد. دوباره بکوشید."
        } finally {
            busy.value = false
        }
    }
}

/*
 * Wraps dismiss in a no-argument lambda so a close handler can run it with the screen's state
 * holders captured.
 */
/**
 * Calling this runs nothing itself; dismiss runs each time the returned lambda is invoked, with
 * the same holders.
 */
private fun dismissAction(
    onClose: () -> Unit,
    busy: MutableState<Boolean>,
    selected: MutableState<RotationFactor?>,
    pending: MutableState<PendingRotationFactor?>,
    code: MutableState<String>,
    rotation: AdminTotpRotation,
    scope: CoroutineScope,
    error: MutableState<String?>
): () -> Unit = { dismiss(onClose, busy, selected, pending, code, rotation, scope, error) }

/*
 * Replaces the factor list state with the rotation's verified factors, so the screen shows the
 * current set.
 */
private suspend fun loadFactors(rotation: AdminTotpRotation, factors: MutableState<List<RotationFactor>>) {
    factors.value = rotation.verifiedFactors()
}

/*
 * Starts rotating the chosen factor by id and keeps the returned pending factor in state for the
 * later code check.
 */
private suspend fun startRotation(rotation: AdminTotpRotation, item: RotationFactor, pending: MutableState<PendingRotationFactor?>) {
    pending.value = rotation.start(item.id)
}

/*
 * Checks the entered code for the fresh factor against the old one and stores the resulting proof
 * in state.
 */
private suspend fun verifyReplacement(
    rotation: AdminTotpRotation,
    old: RotationFactor,
    fresh: PendingRotationFactor,
    enteredCode: String,
    proof: MutableState<AdminTotpRotation.VerifiedReplacement?>,
    pending: MutableState<PendingRotationFactor?>
) {
    proof.value = rotation.verifyReplacement(old.id, fresh.id, enteredCode)
    // Pending is cleared only after verification returns, so a thrown exception keeps the fresh
    // factor for another attempt.
    pending.value = null
}

/*
 * Retires the previous factor using a verified replacement proof, then marks the flow finished.
 */
private suspend fun retireAndFinish(rotation: AdminTotpRotation, replacement: AdminTotpRotation.VerifiedReplacement, finished: MutableState<Boolean>) {
    rotation.retirePrevious(replacement)
    // Reached only after retirePrevious returns, so a thrown exception leaves finished unchanged.
    finished.value = true
}
