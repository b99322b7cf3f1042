/*
 * Runs an administrator dialog that handles customer account-assistance requests through an
 * AssistanceOperator, after a time-based one-time code (TOTP) check. All screen state lives in
 * remembered MutableState values inside AdminAccountAssistanceDialog, and a single `when` decides
 * which of its screens to show: the activation code, the unlock confirmation, the manager issuance
 * form, the request detail, the queue, the MFA setup or a retry button. Every network call goes
 * through runAction, which sets and clears the shared busy flag, clears old messages and maps any
 * failure to a fixed message. The usual order is refresh to get the MFA status, verify, then
 * list; after that, review or inviteVerified/initiateVerifiedRecovery produce an activation code that
 * expires on a timer. VerifiedManagerIssuanceForm collects and checks the phone, name and currency
 * for operator-started issuance, and only hands normalised values back to the dialog.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy

import com.example.data.remote.AssistanceActivation
import com.example.data.remote.AssistanceFactor
import com.example.data.remote.AssistanceMfaEnrollment
import com.example.data.remote.AssistanceMfaStatus
import com.example.data.remote.AssistanceOperator
import com.example.data.remote.AssistanceQueue
import com.example.data.remote.AssistanceRequest
import com.example.domain.model.AfghanPhoneUtils
import com.example.domain.model.Currency
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows one screen at a time, picked by the first matching `when` branch, so the order of the
 * branches sets priority: a pending activation code hides everything else, and the retry button
 * appears only when nothing else applies. With unlockOnly the queue is never loaded, so after
 * verification only a confirmation text is shown.
 */
@Composable
fun AdminAccountAssistanceDialog(
    operator: AssistanceOperator,
    onClose: () -> Unit,
    unlockOnly: Boolean = false
) {
    // Set only by runAction while a call is in flight; it disables the inputs, blocks dismissal
    // and makes further runAction calls no-ops.
    val busy = remember { mutableStateOf(false) }
    // Error text shown in red; runAction clears it when an action starts and sets it to the
    // action's failure message on an exception.
    val error = remember { mutableStateOf<String?>(null) }
    // Informational text; runAction clears it at the start, so only values set inside the work
    // block survive, such as the rejection notice after a review.
    val feedback = remember { mutableStateOf<String?>(null) }
    // The code most recently issued by review or by manager issuance; while it is non-null the
    // code screen takes over, and each new value restarts the expiry timer.
    val activation = remember { mutableStateOf<AssistanceActivation?>(null) }
    // True only when the current code came from manager issuance, which changes the wording of the
    // expiry message.
    val managerIssuedCode = remember { mutableStateOf(false) }
    val mfaStatus = remember { mutableStateOf<AssistanceMfaStatus?>(null) }
    // The MFA factor the TOTP field checks against; refresh resets it to the first factor, or null
    // when there are none.
    val selectedFactor = remember { mutableStateOf<AssistanceFactor?>(null) }
    // Pending requests plus the feature flags that decide whether the invitation and recovery
    // buttons appear; null until loaded, when unverified, or in unlockOnly mode.
    val queue = remember { mutableStateOf<AssistanceQueue?>(null) }
    // Chosen manager issuance kind; non-null opens VerifiedManagerIssuanceForm, but only while the
    // matching queue flags still allow it.
    val issuance = remember { mutableStateOf<ManagerIssuance?>(null) }
    // Request opened for review; identityVerified picks approve (true) or reject (false) for it.
    val request = remember { mutableStateOf<AssistanceRequest?>(null) }
    val identityVerified = remember { mutableStateOf(false) }
    // The admin's manual identity confirmation; it must be true before an approval can be sent and
    // is reset whenever a request is opened, left or reviewed.
    val identityChecked = remember { mutableStateOf(false) }
    // A TOTP enrollment that has started but is not yet verified; its secret stays on screen until
    // verify succeeds.
    val enrollment = remember { mutableStateOf<AssistanceMfaEnrollment?>(null) }
    // TOTP digits typed so far, cleared on submit and on factor change so that a code is never
    // reused.
    val totp = remember { mutableStateOf("") }
    // Scope bound to this composition; every runAction coroutine runs in it and is cancelled when
    // the dialog leaves the screen.
    val scope = rememberCoroutineScope()

    // Reloads the MFA status; the request queue is only fetched once verified and not in unlock-only mode.
    suspend fun refresh() {
        val status = operator.mfaStatus()
        mfaStatus.value = status
        // Picks the first factor so that an account with a single factor needs no radio choice.
        selectedFactor.value = status.factors.firstOrNull()
        queue.value = if (status.verified && !unlockOnly) operator.list() else null
    }

    // Loads the status once per operator; runAction launches into the remembered scope, so this
    // effect body returns at once rather than waiting for the load.
    LaunchedEffect(operator) {
        busy.runAction(scope, error, feedback, "درخواست‌ها در دسترس نیستند. اتصال را بررسی و دوباره تلاش کنید.") {
            refresh()
        }
    }

    // Keyed on the activation value, so issuing a new code or clearing the current one cancels the
    // running timer and starts a new one or none.
    LaunchedEffect(activation.value) {
        // A null activation means no code is pending, so no timer runs.
        val current = activation.value ?: return@LaunchedEffect
        // Turns seconds into milliseconds; for example, expiresInSeconds of 900 waits 900000 ms
        // before the code is dropped.
        delay(current.expiresInSeconds * 1000L)
        activation.value = null
        // The message depends on where the code came from: a manager-issued code can be reissued
        // after the number is checked again, while a review code requires a new customer request.
        error.value = if (managerIssuedCode.value) {
            "مهلت این کد تمام شد. پس از بررسی شماره، می‌توانید کد تازه صادر کنید."
        } else {
            "مهلت این کد تمام شد. مشتری باید درخواست تازه ثبت کند."
        }
        managerIssuedCode.value = false
    }

    Dialog(
        onDismissRequest = { if (!busy.value) onClose() },
        properties = DialogProperties(
            dismissOnClickOutside = false,
            securePolicy = SecureFlagPolicy.SecureOn,
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
                .heightIn(max = 660.dp),
            shape = RoundedCornerShape(18.dp),
            color = ArianaColors.Surface
        ) {
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        if (unlockOnly) "ورود امن مدیر" else "درخواست‌های حساب",
                        modifier = Modifier.weight(1f),
                        style = ArianaTypography.CardTitle
                    )
                    TextButton(onClick = onClose, enabled = !busy.value) {
                        Text(if (unlockOnly) "خروج از حساب" else "بستن")
                    }
                }
                if (busy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                error.value?.let {
                    Text(it, style = ArianaTypography.Secondary, color = ArianaColors.Error)
                }
                feedback.value?.let {
                    Text(it, style = ArianaTypography.Secondary, color = ArianaColors.PrimaryBlue)
                }
                val status = mfaStatus.value
                val initiation = issuance.value
                val currentQueue = queue.value
                when {
                    activation.value != null -> {
                        // The state is read again here because a delegated `.value` cannot be
                        // smart-cast; the branch condition already guarantees non-null.
                        val current = checkNotNull(activation.value)
                        Column(
                            Modifier.verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(9.dp)
                        ) {
                            Text("کد خصوصی یک‌بارمصرف", style = ArianaTypography.CardTitle)
                            Text(
                                "این کد را فقط از راه خصوصیِ تأییدشده به همان مشتری برسانید. مشتری خودش رمز عبور را تعیین می‌کند. مهلت کد حداکثر ۱۵ دقیقه است.",
                                style = ArianaTypography.Secondary
                            )
                            // Breaks the code into lines of 16 characters to make it easier to
                            // read; a 40-character code shows as lines of 16, 16 and 8.
                            Text(
                                current.code.chunked(16).joinToString("\n"),
                                modifier = Modifier.testTag("assistance_activation"),
                                style = ArianaTypography.BodyMedium
                            )
                            // Clearing activation first changes the effect key, so the expiry
                            // timer is cancelled and no expiry error appears after the admin has
                            // moved on.
                            TextButton(onClick = {
                                activation.value = null
                                managerIssuedCode.value = false
                                busy.runAction(scope, error, feedback, "فهرست تازه نشد. دوباره تلاش کنید.") {
                                    refresh()
                                }
                            }) {
                                Text("بعد از ارسال، بستن و تازه‌سازی فهرست")
                            }
                        }
                    }

                    // Comes after the code branch, so in unlockOnly mode a code still shows first;
                    // otherwise successful verification simply ends here, since no queue exists in
                    // this mode.
                    status?.verified == true && unlockOnly -> {
                        Text("تأیید دومرحله‌ای انجام شد.", style = ArianaTypography.Secondary)
                    }

                    // `&&` binds tighter than `||`, so this reads as (INVITATION and invitations
                    // enabled) or (RECOVERY and both recovery flags enabled); if a refresh turns
                    // the flag off, the form disappears even though issuance is still set.
                    status?.verified == true && operator.prefersManagerInitiation &&
                        (
                            initiation == ManagerIssuance.INVITATION &&
                                currentQueue?.managerInvitationEnabled == true ||
                                initiation == ManagerIssuance.RECOVERY &&
                                currentQueue?.managerRecoveryEnabled == true &&
                                currentQueue.recoveryEnabled
                            ) -> {
                        // The branch condition has already matched one of the two kinds, so
                        // initiation cannot be null here.
                        val selectedIssuance = checkNotNull(initiation)
                        VerifiedManagerIssuanceForm(
                            issuance = selectedIssuance,
                            busy = busy.value,
                            onClose = { issuance.value = null },
                            onSubmit = { phone, name, currency ->
                                busy.runAction(
                                    scope,
                                    error,
                                    feedback,
                                    "صدور کد تأیید نشد. اگر درخواست ثبت شده باشد، امکان صدور دوباره تا ۱۵ دقیقه وجود ندارد."
                                ) {
                                    // Both kinds yield an activation code, so the shared `let`
                                    // below handles the result in the same way.
                                    when (selectedIssuance) {
                                        ManagerIssuance.INVITATION -> operator.inviteVerified(
                                            phone,
                                            requireNotNull(name),
                                            requireNotNull(currency),
                                            true
                                        )
                                        ManagerIssuance.RECOVERY -> operator.initiateVerifiedRecovery(phone, true)
                                    }.let {
                                        // Marks the code as manager-issued before it is published,
                                        // so the expiry effect started by the next line sees the
                                        // correct source.
                                        managerIssuedCode.value = true
                                        activation.value = it
                                        // Closing the form is harmless to the display, because the
                                        // activation branch comes first in the `when`.
                                        issuance.value = null
                                    }
                                }
                            }
                        )
                    }

                    // Shows after the issuance branch but before the queue, so opening a request
                    // replaces the list until it is reviewed or the admin goes back.
                    status?.verified == true && request.value != null -> {
                        val detail = checkNotNull(request.value)
                        Column(
                            Modifier.verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Text(
                                if (identityVerified.value) "تأیید هویت مشتری" else "رد درخواست",
                                style = ArianaTypography.CardTitle
                            )
                            Text(detail.phone, style = ArianaTypography.BodyMedium)
                            // Only approvals need the manual identity checkbox; a rejection goes
                            // ahead without it.
                            if (identityVerified.value) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Checkbox(
                                        checked = identityChecked.value,
                                        onCheckedChange = { identityChecked.value = it },
                                        modifier = Modifier.testTag("assistance_identity_check"),
                                        enabled = !busy.value
                                    )
                                    Text(
                                        "هویت و مالکیت این شماره را مستقل از معلومات درخواست بررسی کردم.",
                                        style = ArianaTypography.Secondary
                                    )
                                }
                            } else {
                                Text(
                                    "با رد این درخواست، هیچ کد یا دسترسی تازه صادر نمی‌شود.",
                                    style = ArianaTypography.Secondary
                                )
                            }
                            // The onClick guard repeats the enabled condition, so an approval
                            // without the checkbox is never sent even if a click arrives.
                            Button(
                                onClick = {
                                    if (identityVerified.value && !identityChecked.value) return@Button
                                    busy.runAction(
                                        scope,
                                        error,
                                        feedback,
                                        "نتیجهٔ ثبت تأیید نشد. فهرست را تازه کنید؛ تأیید را بی‌بررسی تکرار نکنید."
                                    ) {
                                        // A non-null result is the new activation code for an
                                        // approval, and null means the request was rejected.
                                        val issued = operator.review(detail.id, identityVerified.value, identityChecked.value)
                                        identityChecked.value = false
                                        managerIssuedCode.value = false
                                        // The code is set before the queue reload, so it is still
                                        // shown even if operator.list() then throws.
                                        activation.value = issued
                                        queue.value = operator.list()
                                        // Set inside the work block, after runAction cleared
                                        // feedback, so the rejection notice stays on screen.
                                        feedback.value = if (issued == null) "درخواست رد شد." else null
                                        // Cleared last, so a failed reload leaves the detail open
                                        // alongside the error.
                                        request.value = null
                                    }
                                },
                                modifier = Modifier.testTag("assistance_confirm_review"),
                                enabled = !busy.value && (!identityVerified.value || identityChecked.value)
                            ) {
                                Text(
                                    if (identityVerified.value) "تأیید و صدور کد" else "رد درخواست"
                                )
                            }
                            // Returns to the queue without calling the server and drops any
                            // checkbox state.
                            TextButton(
                                onClick = {
                                    request.value = null
                                    identityChecked.value = false
                                },
                                enabled = !busy.value
                            ) { Text("بازگشت به فهرست") }
                        }
                    }

                    // The main list screen; it appears only after verification, once
                    // operator.list() has returned.
                    status?.verified == true && currentQueue != null -> {
                        // Invitation needs both the operator's preference and the server flag; the
                        // same test guards the issuance branch above.
                        if (operator.prefersManagerInitiation && currentQueue.managerInvitationEnabled) {
                            OutlinedButton(
                                onClick = {
                                    issuance.value = ManagerIssuance.INVITATION
                                    error.value = null
                                    feedback.value = null
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("assistance_invite_open"),
                                enabled = !busy.value
                            ) { Text("فعال‌سازی مشتری تأییدشده") }
                        }
                        // Recovery needs both server recovery flags as well as the operator's
                        // preference.
                        if (operator.prefersManagerInitiation &&
                            currentQueue.managerRecoveryEnabled &&
                            currentQueue.recoveryEnabled
                        ) {
                            OutlinedButton(
                                onClick = {
                                    issuance.value = ManagerIssuance.RECOVERY
                                    error.value = null
                                    feedback.value = null
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("assistance_recovery_open"),
                                enabled = !busy.value
                            ) { Text("بازیابی حساب مشتریِ تأییدشده") }
                        }
                        TextButton(
                            onClick = {
                                busy.runAction(scope, error, feedback, "فهرست تازه نشد. دوباره تلاش کنید.") {
                                    refresh()
                                }
                            },
                            enabled = !busy.value
                        ) { Text("تازه‌سازی") }
                        // The empty notice is extra text; the LazyColumn below still composes,
                        // just with no rows.
                        if (currentQueue.requests.isEmpty()) {
                            Text("درخواست باز ندارید.", style = ArianaTypography.Secondary)
                        }
                        // The weight gives the list whatever height remains under the Surface
                        // limit, so the buttons above stay visible, and fill = false lets a short
                        // list stay short.
                        LazyColumn(
                            modifier = Modifier.weight(1f, fill = false),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Keying rows by request id keeps row identity stable when a reload
                            // adds or removes requests.
                            items(currentQueue.requests, key = { it.id }) { item ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        item.phone,
                                        modifier = Modifier.weight(1f),
                                        style = ArianaTypography.BodyMedium
                                    )
                                    // Opens the detail in approve mode with the identity checkbox
                                    // unticked.
                                    TextButton(
                                        onClick = {
                                            request.value = item
                                            identityVerified.value = true
                                            identityChecked.value = false
                                            error.value = null
                                        },
                                        enabled = !busy.value
                                    ) { Text("تأیید") }
                                    // Opens the same detail in reject mode, where no identity
                                    // check is needed.
                                    TextButton(
                                        onClick = {
                                            request.value = item
                                            identityVerified.value = false
                                            identityChecked.value = false
                                            error.value = null
                                        },
                                        enabled = !busy.value
                                    ) { Text("رد") }
                                }
                            }
                        }
                    }

                    // Shown whenever the status is known but not yet verified, no matter the queue
                    // or the mode.
                    status != null && !status.verified -> {
                        Column(
                            Modifier.verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Text(
                                "برای مدیریت حساب‌ها، تأیید دومرحله‌ای با برنامهٔ رمزساز لازم است.",
                                style = ArianaTypography.Secondary
                            )
                            // Offers setup only when the account has no factors and no enrollment
                            // is pending, so a second secret cannot be started from this screen.
                            if (enrollment.value == null && status.factors.isEmpty()) {
                                Button(
                                    onClick = {
                                        busy.runAction(
                                            scope,
                                            error,
                                            feedback,
                                            "راه‌اندازی رمزساز انجام نشد. دوباره تلاش کنید."
                                        ) {
                                            val value = operator.enroll()
                                            enrollment.value = value
                                            // Selecting the new factor shows the code field at
                                            // once, so the secret and its first code can be
                                            // checked without a refresh.
                                            selectedFactor.value = value.factor
                                            totp.value = ""
                                        }
                                    },
                                    enabled = !busy.value
                                ) { Text("راه‌اندازی رمزساز") }
                            }
                            enrollment.value?.let { value ->
                                Text(
                                    "این کلید را در برنامهٔ رمزساز، در بخش ورود دستی کلید زمان‌دار وارد کنید. آن را با کسی شریک نسازید.",
                                    style = ArianaTypography.Secondary
                                )
                                // The dialog's SecureOn policy stops the system from capturing
                                // this secret in screenshots.
                                Text(value.secret, style = ArianaTypography.BodyMedium)
                            }
                            // Radio buttons appear only when there is a real choice; with one
                            // factor, refresh has already selected it.
                            if (status.factors.size > 1) {
                                status.factors.forEach { factor ->
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // Changing the factor clears the typed code, so digits
                                        // meant for one factor are never sent to another.
                                        RadioButton(
                                            selected = selectedFactor.value?.id == factor.id,
                                            onClick = {
                                                selectedFactor.value = factor
                                                totp.value = ""
                                            },
                                            enabled = !busy.value
                                        )
                                        Text(factor.label, style = ArianaTypography.Secondary)
                                    }
                                }
                            }
                            // With no selected factor, for example before setup, neither the code
                            // field nor the verify button is shown.
                            selectedFactor.value?.let { factor ->
                                OutlinedTextField(
                                    value = totp.value,
                                    onValueChange = {
                                        // Keeps at most six digits, any script normalised to ASCII digits.
                                        totp.value = it.mapNotNull(Char::digitToIntOrNull)
                                            .joinToString("").take(6)
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .testTag("assistance_totp"),
                                    enabled = !busy.value,
                                    label = { Text("کد رمزساز") },
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                                    visualTransformation = PasswordVisualTransformation()
                                )
                                // The code is copied and the field cleared before launching, so a
                                // rejected code has to be typed again instead of resent.
                                Button(
                                    onClick = {
                                        val code = totp.value
                                        totp.value = ""
                                        busy.runAction(
                                            scope,
                                            error,
                                            feedback,
                                            "کد پذیرفته نشد یا اتصال قطع شد. کد تازهٔ رمزساز را بررسی کنید."
                                        ) {
                                            // If verify throws, the lines after it are skipped,
                                            // so a pending enrollment keeps its secret visible for
                                            // another try.
                                            operator.verify(factor.id, code)
                                            enrollment.value = null
                                            // After verification, refresh reloads the status,
                                            // which is now verified, and loads the queue, moving
                                            // the dialog to the list.
                                            refresh()
                                        }
                                    },
                                    enabled = !busy.value && totp.value.length == 6
                                ) {
                                    Text("تأیید ورود")
                                }
                            }
                        }
                    }

                    // Catches the remaining cases: status not loaded, or verified outside
                    // unlockOnly while the queue load failed; hidden while a load is running so it
                    // does not flicker.
                    !busy.value -> TextButton(
                        onClick = {
                            busy.runAction(scope, error, feedback, "درخواست‌ها در دسترس نیستند. اتصال را بررسی کنید.") {
                                refresh()
                            }
                        }
                    ) { Text("بررسی دوباره") }
                }
            }
        }
    }
}

/**
 * Runs one asynchronous action on a busy flag so that actions never overlap, and resets the flag
 * afterwards whatever the result.
 */
private fun MutableState<Boolean>.runAction(
    scope: CoroutineScope,
    error: MutableState<String?>,
    feedback: MutableState<String?>,
    failure: String,
    work: suspend () -> Unit
) {
    // A second tap during a running action is dropped rather than queued.
    if (value) return
    value = true
    // Old messages are cleared before the work runs, so anything the work sets becomes the only
    // message shown.
    error.value = null
    feedback.value = null
    // Launches into the caller's composition scope, so leaving the dialog cancels the work.
    scope.launch {
        try {
            work()
        } catch (e: CancellationException) {
            // Rethrowing cancellation stops a closing dialog from being reported as a failed
            // action.
            throw e
        } catch (e: Exception) {
            error.value = failure
        } finally {
            // Runs on success, failure and cancellation alike, so the controls never stay
            // disabled.
            value = false
        }
    }
}

/**
 * Collects the values for an operator-started invitation or recovery and calls onSubmit only when
 * the phone normalises, the name and currency are valid for invitations, and the identity box is
 * ticked; its state is remembered here and resets whenever the form leaves composition.
 */
@Composable
private fun VerifiedManagerIssuanceForm(
    issuance: ManagerIssuance,
    busy: Boolean,
    onClose: () -> Unit,
    onSubmit: (String, String?, Currency?) -> Unit
) {
    val isInvitation = issuance == ManagerIssuance.INVITATION
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val currency = remember { mutableStateOf<Currency?>(null) }
    val identityConfirmed = remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the raw text; null when the number cannot be
    // normalised, and only the non-null form is submitted.
    val normalizedPhone = AfghanPhoneUtils.tryNormalizeToE164(phone.value)
    // Trims first, then requires 2 to 100 characters and no control characters; for example, "  A
    // " trims to "A", which is too short, so the result is null.
    val saneName = name.value.trim().takeIf { it.length in 2..100 && it.none(Char::isISOControl) }
    // Recovery needs only a valid phone, while an invitation also needs a valid name and a chosen
    // currency.
    val canSubmit = normalizedPhone != null && (
        !isInvitation || (saneName != null && currency.value != null)
    )
    Column(
        Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            if (isInvitation) "فعال‌سازی مشتریِ تأییدشده" else "بازیابی حساب مشتریِ تأییدشده",
            style = ArianaTypography.CardTitle
        )
        Text(
            if (isInvitation) {
                "برای مشتری حاضر یا تأییدشده کد صادر کنید. شماره، هویت و واحد پول را با مشتری بررسی کنید. رمز عبور را مدیر وارد نمی‌کند."
            } else {
                "پیش از صدور کد، هویت مشتری و مالکیت شمارهٔ ثبت‌شده را دوباره بررسی کنید. رمز جدید را فقط خود مشتری تعیین می‌کند."
            },
            style = ArianaTypography.Secondary
        )
        if (isInvitation) {
            OutlinedTextField(
                value = name.value,
                onValueChange = {
                    if (it.length <= 100) {
                        name.value = it
                        // Any edit clears the confirmation, so the tick always applies to the
                        // values currently shown.
                        identityConfirmed.value = false
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("assistance_invite_name"),
                enabled = !busy,
                label = { Text("نام مشتری") },
                singleLine = true
            )
        }
        OutlinedTextField(
            value = phone.value,
            onValueChange = {
                if (it.length <= 32) {
                    phone.value = it
                    identityConfirmed.value = false
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("assistance_invite_phone"),
            enabled = !busy,
            label = { Text("شماره تلفن") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
        )
        if (isInvitation) {
            Text("واحد پول حساب", style = ArianaTypography.BodyMedium)
            // One radio button per Currency entry, and none is selected at first, so the admin has
            // to choose a currency on purpose.
            Currency.entries.forEach { option ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = currency.value == option,
                        onClick = {
                            currency.value = option
                            identityConfirmed.value = false
                        },
                        modifier = Modifier.testTag("assistance_invite_currency_${option.code}"),
                        enabled = !busy
                    )
                    Text(option.persianName, style = ArianaTypography.Secondary)
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = identityConfirmed.value,
                onCheckedChange = { identityConfirmed.value = it },
                modifier = Modifier.testTag("assistance_invite_identity"),
                enabled = !busy && canSubmit
            )
            Text(
                if (isInvitation) {
                    "هویت مشتری، مالکیت شماره و واحد پول انتخاب‌شده را تأیید کردم."
                } else {
                    "هویت مشتری و مالکیت شمارهٔ ثبت‌شده را تأیید کردم."
                },
                style = ArianaTypography.Secondary
            )
        }
        Button(
            onClick = {
                normalizedPhone?.let {
                    if (identityConfirmed.value && canSubmit) {
                        onSubmit(it, saneName, currency.value)
                    }
                }
            },
            enabled = !busy && identityConfirmed.value && canSubmit,
            modifier = Modifier.testTag("assistance_invite_confirm")
        ) {
            Text("تأیید و صدور کد یک‌بارمصرف")
        }
        // Leaves the form through onClose without submitting; it is disabled while busy so an
        // issuance in progress is not abandoned halfway.
        TextButton(onClick = onClose, enabled = !busy) { Text("بازگشت") }
    }
}

private enum class ManagerIssuance {
    INVITATION,
    RECOVERY,
}
