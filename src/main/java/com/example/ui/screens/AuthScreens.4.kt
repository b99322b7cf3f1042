/*
 * Compose building blocks for a login screen: a pair of demo role buttons, a field that swaps
 * between phone or email input and a recovery notice, and a submit button. Mutable state is passed
 * in as MutableState holders owned by the caller, so the field and the button share one
 * phoneInput, and the caller observes recoverySent and loading. The field and the button each take
 * an isRecovery flag, and both should get the same value so that the button's label and action
 * match what is shown.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.domain.model.UserRole
import com.example.ui.components.AppTextField
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

/** Demo Login Buttons */
@Composable
private fun RoleLoginButtons(onRoleSelected: (UserRole) -> Unit) {
    // Stacks a heading, a caption and two side-by-side buttons. Each button passes a fixed
    // UserRole to onRoleSelected and leaves all login handling to the caller.
    Column(
        modifier = Modifier.padding(14.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = "محیط آزمایشی مستقل (Local Sandbox)",
            style = ArianaTypography.CardTitle.copy(color = ArianaColors.PrimaryDarkBlue)
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "کلیدهای Supabase هنوز در BuildConfig تنظیم نشده‌اند. برای بررسی تمام امکانات مشتری و مدیر می‌توانید با حساب‌های آزمایشی وارد شوید:",
            style = ArianaTypography.Caption.copy(color = ArianaColors.TextSecondary)
        )
        Spacer(Modifier.height(10.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedButton(
                onClick = { onRoleSelected(UserRole.CUSTOMER) },
                modifier = Modifier.weight(1f).testTag("demo_customer_login"),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text(
                    text = "ورود نمایشی مشتری",
                    color = ArianaColors.PrimaryBlue
                )
            }
            OutlinedButton(
                onClick = { onRoleSelected(UserRole.ADMIN) },
                modifier = Modifier.weight(1f).testTag("demo_admin_login"),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text(
                    text = "ورود نمایشی مدیر",
                    color = ArianaColors.PrimaryDarkBlue
                )
            }
        }
    }
}

/**
 * AppTextField inputs for Phone identifier or Recovery warning descriptor.
 */
@Composable
fun LoginRecoveryOrPhoneField(
    isRecovery: Boolean,
    phoneInput: MutableState<String>
) {
    // In recovery mode no input is shown, so phoneInput keeps whatever value it already held and
    // is neither read nor cleared here.
    if (isRecovery) {
        Text(
            text = "برای بازیابی، هویت و مالکیت شماره را نزد مدیر تأیید کنید. پس از دریافت کد، رمز جدید را خودتان تعیین کنید.",
            style = ArianaTypography.Secondary
        )
    } else {
        // The field is controlled: it shows phoneInput.value and writes each edit back to the same
        // holder, which LoginSubmitButton reads on submit.
        AppTextField(
            value = phoneInput.value,
            onValueChange = { phoneInput.value = it },
            label = "شماره موبایل یا ایمیل ثبت‌شده",
            placeholder = "0700123456"
        )
    }
}

@Composable
fun LoginSubmitButton(
    isRecovery: Boolean,
    onSubmit: (String) -> Unit,
    recoverySent: MutableState<Boolean>,
    phoneInput: MutableState<String>,
    loading: MutableState<Boolean>
) {
    // The lambda reads phoneInput when clicked, not when composed, so it submits the latest typed
    // value.
    Button(
        onClick = {
            if (isRecovery) {
                // In recovery mode only recoverySent is set and onSubmit is never called, so the
                // caller must react to that flag.
                recoverySent.value = true
            } else {
                onSubmit(phoneInput.value)
            }
            loading.value = false
        },
        colors = ButtonDefaults.buttonColors(containerColor = ArianaColors.PrimaryBlue)
    ) {
        // The label depends on the same isRecovery flag as the click branch, so the text always
        // matches the action.
        Text(
            text = if (isRecovery) "کد مدیر دارم" else "ارسال درخواست",
            color = Color.White
        )
    }
}
