/*
 * Builds the registration flow's submit step and one-time-code widgets, all driven by MutableState
 * holders that the caller owns and passes in, so these functions only read and write that shared
 * state and report through callbacks. A submit first requires accepted terms, then either
 * registers directly or asks for a code; the code section, verify button and dismiss helper then
 * read and reset the same holders.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.ui.components.AppTextField
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

// The registration screen's submit handling, the one-time-code section and its
// resend and verify controls.
private fun handleRegisterClick(
    useOtpRef: Boolean,
    onRegister: (phone: String, fullName: String, defaultCurrency: Currency, otp: String) -> Unit,
    onOtpRequest: (fullName: String, phone: String, nationalId: String, defaultCurrency: Currency) -> Unit,
    termsAccepted: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    fullNameState: MutableState<String>,
    phoneState: MutableState<String>,
    currencyState: MutableState<Currency>,
    nationalIdState: MutableState<String>
) {
    // Terms are checked before anything else, so an unaccepted box blocks both paths and leaves
    // any earlier message replaced.
    if (!termsAccepted.value) {
        errorMessage.value = "لطفاً قوانین استفاده را تایید کنید."
        return
    }
    // With useOtpRef true, the name must have at least two characters after trimming (" A " gives
    // 1 and fails) and the phone must be non-blank; onRegister then receives an empty string as
    // the code. With it false, onOtpRequest runs with no local checks.
    if (useOtpRef) {
        if (fullNameState.value.trim().length >= 2 && phoneState.value.isNotBlank()) {
            // Clearing the message before the callback keeps a stale error from showing after a
            // valid submit.
            errorMessage.value = null
            onRegister(phoneState.value, fullNameState.value, currencyState.value, "")
        } else {
            errorMessage.value = "نام کامل و شماره موبایل را وارد کنید."
        }
    } else {
        onOtpRequest(fullNameState.value, phoneState.value, nationalIdState.value, currencyState.value)
    }
}

@Composable
private fun OtpSentContent(
    phone: String,
    otpState: MutableState<String>,
    onResend: (phone: String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = "کد تایید ارسال\u200cشده به شماره ${phone} را وارد کنید:",
            style = ArianaTypography.Secondary
        )
        AppTextField(
            value = otpState.value,
            onValueChange = { otpState.value = it },
            label = "کد تایید (OTP)",
            placeholder = "123456",
            keyboardType = KeyboardType.Number,
            testTag = "register_otp_input"
        )
        Text(
            text = "ارسال مجدد کد تایید",
            style = ArianaTypography.Caption.copy(fontWeight = FontWeight.SemiBold, color = ArianaColors.PrimaryBlue),
            modifier = Modifier
                .clickable { onResend(phone) }
                .padding(vertical = 2.dp)
        )
    }
}

@Composable
private fun VerifyOtpButton(
    onVerifyOtp: (phone: String, otp: String) -> Unit,
    phone: String,
    otpState: MutableState<String>,
    isLoading: Boolean
) {
    Button(
        onClick = { onVerifyOtp(phone, otpState.value) },
        enabled = !isLoading && otpState.value.trim().length >= 4,
        colors = ButtonDefaults.buttonColors(containerColor = ArianaColors.PrimaryBlue)
    ) {
        Text(text = "ایجاد حساب آریانا", fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun TextButtonContent(onDismissOtp: () -> Unit) {
    TextButton(onClick = onDismissOtp) {
        Text(text = "ویرایش شماره و اطلاعات حساب", color = ArianaColors.PrimaryBlue, fontWeight = FontWeight.Bold)
    }
}

// ─── Helper ──────────────────────────────────────────────────────────────────

private fun dismissOtpStep(onOtpDismissed: () -> Unit, otpStep: MutableState<Boolean>) {
    // The step flag is reset before the callback runs, so onOtpDismissed already sees otpStep as
    // false.
    otpStep.value = false
    onOtpDismissed()
}
