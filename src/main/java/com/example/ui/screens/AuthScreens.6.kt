/*
 * Builds the Compose content of the registration screen from state that the caller owns and passes
 * in as MutableState holders, so every edit here writes straight back to the caller. One flag
 * picks between two layouts. The manager-code step shows only a notice and a button that raises
 * managerCodeRequestedState. The form shows name, phone, password, currency and acceptance inputs,
 * and its submit button hands both callbacks and all the states to submitRegistration. Request
 * mode swaps the password field for an instruction text and hides the admin-provision link.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.domain.model.Currency
import com.example.ui.components.AppTextField
import com.example.ui.components.CurrencySelector
import com.example.ui.components.ErrorState
import com.example.ui.components.PrimaryButton
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

// Content of the registration screen: either the manager-code step, or the form fields,
// the currency picker, the terms checkbox, the error and success notices and the submit controls.
@Composable
private fun registerScreenContent(isManagerCodeStep: Boolean, fieldError: String?, successMessage: String?, isLoading: Boolean, isRequestMode: Boolean, onRequest: (String, String, String, Currency) -> Unit, onCreate: (String, String, String, Currency) -> Unit, managerCodeRequestedState: MutableState<Boolean>, nameState: MutableState<String>, errorState: MutableState<String?>, phoneState: MutableState<String>, passwordState: MutableState<String>, currencyState: MutableState<Currency>, managerAcceptedState: MutableState<Boolean>, provisionHelpState: MutableState<Boolean>) {
    // The 18dp padding wraps both branches, so the code step and the form share the same outer
    // inset.
    Column(modifier = Modifier.padding(18.dp)) {
        // This flag is checked before isRequestMode, so when it is true the form is never drawn,
        // whatever the mode.
        if (isManagerCodeStep) {
            Text(
                text = "برای ایجاد حساب، هویت، شماره و واحد پول دلخواه خود را نزد مدیر تأیید کنید. سپس کد یک‌بارمصرف را این‌جا وارد کنید و رمز خود را تعیین کنید.",
                style = ArianaTypography.Secondary
            )
            // A null or whitespace-only fieldError shows nothing, and its spacer is skipped too.
            // For example, "  " fails isNotBlank and produces no error box.
            fieldError?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(8.dp))
                ErrorState(message = it)
            }
            if (!successMessage.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(text = successMessage, style = ArianaTypography.Secondary)
            }
            Spacer(Modifier.height(16.dp))
            // The click only sets managerCodeRequestedState to true and never back to false, so
            // the caller must observe and reset it. The loading state is forwarded so the button
            // can reflect a request in progress.
            PrimaryButton(
                text = "کد مدیر دارم",
                onClick = { managerCodeRequestedState.value = true },
                isLoading = isLoading,
                testTag = "register_manager_code_button"
            )
        } else {
        // Every text field clears errorState on each keystroke, so a local error disappears as
        // soon as the user edits. The caller's fieldError is not touched here, so it can show
        // again through the fallback further down.
        AppTextField(
            value = nameText(nameState),
            onValueChange = {
                setNameText(nameState, it)
                setErrorText(errorState, null)
            },
            label = "نام کامل",
            placeholder = "مثال: علی احمد",
            leadingIcon = Icons.Outlined.Person,
            testTag = "register_name_input"
        )
        Spacer(Modifier.height(14.dp))
        AppTextField(
            value = phoneText(phoneState),
            onValueChange = {
                setPhoneText(phoneState, it)
                setErrorText(errorState, null)
            },
            label = "شماره موبایل",
            placeholder = "0700123456 یا +93700123456",
            leadingIcon = Icons.Outlined.PhoneAndroid,
            keyboardType = KeyboardType.Phone,
            testTag = "register_phone_input"
        )
        Spacer(Modifier.height(14.dp))
        // In request mode no password can be typed, but passwordState is still passed to
        // submitRegistration, which receives whatever value it already holds.
        if (isRequestMode) {
            Text(
                text = "پس از بررسی هویت، مدیر کد فعال‌سازی را خصوصی به شما می‌رساند. در صفحهٔ ورود، «بازیابی حساب» و سپس «کد مدیر دارم» را انتخاب کنید و رمز خود را تعیین کنید.",
                style = ArianaTypography.Secondary
            )
        } else {
            AppTextField(
                value = passwordText(passwordState),
                onValueChange = {
                    setPasswordText(passwordState, it)
                    setErrorText(errorState, null)
                },
                label = "رمز عبور",
                placeholder = "حداقل ۶ کاراکتر",
                leadingIcon = Icons.Outlined.Lock,
                isPassword = true,
                testTag = "register_password_input"
            )
        }
        Spacer(Modifier.height(18.dp))
        Text("انتخاب واحد پولی حساب", style = ArianaTypography.CardTitle)
        Spacer(Modifier.height(8.dp))
        // Unlike the text fields, changing the currency leaves errorState as it is.
        CurrencySelector(
            selectedCurrency = selectedCurrency(currencyState),
            onCurrencySelected = { setSelectedCurrency(currencyState, it) }
        )
        Spacer(Modifier.height(14.dp))
        // Tapping the whole row flips the current value, while the checkbox writes the value it
        // reports. Both paths update the same managerAcceptedState, so they stay in sync.
        Row(
            modifier = Modifier.clickable {
                setManagerAccepted(managerAcceptedState, !isManagerAccepted(managerAcceptedState))
            },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = isManagerAccepted(managerAcceptedState),
                onCheckedChange = {
                    setManagerAccepted(managerAcceptedState, it)
                },
                colors = CheckboxDefaults.colors(checkedColor = ArianaColors.PrimaryBlue)
            )
            Text(
                text = "قوانین و شرایط استفاده از NetPlus را می‌پذیرم",
                style = ArianaTypography.Secondary.copy(color = ArianaColors.TextPrimary)
            )
        }
        // A local error takes priority over the caller's. If errorState holds "a" and fieldError
        // holds "b", "a" is shown. If errorState is null, "b" is shown. If both are null or blank,
        // nothing is shown.
        val displayedError = errorText(errorState) ?: fieldError
        if (!displayedError.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            ErrorState(message = displayedError)
        }
        // In the form, the success message sits in a tinted rounded Surface, whereas the code step
        // shows it as plain secondary text.
        if (!successMessage.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = ArianaColors.SuccessSoft
            ) {
                Text(
                    text = successMessage,
                    modifier = Modifier.padding(12.dp),
                    style = ArianaTypography.Secondary.copy(color = ArianaColors.Success)
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        // The label follows the mode, but the click always goes through submitRegistration with
        // both callbacks, leaving the choice between onRequest and onCreate to that helper.
        PrimaryButton(
            text = if (isRequestMode) "ارسال درخواست ایجاد حساب" else "ایجاد حساب",
            onClick = {
                submitRegistration(
                    isRequestMode = isRequestMode,
                    onRequest = onRequest,
                    onCreate = onCreate,
                    managerAcceptedState = managerAcceptedState,
                    errorState = errorState,
                    nameState = nameState,
                    phoneState = phoneState,
                    currencyState = currencyState,
                    passwordState = passwordState
                )
            },
            isLoading = isLoading,
            testTag = "register_submit_button"
        )
        // The provision link appears only when creating directly, because request mode already
        // explains the manager route in the text above.
        if (!isRequestMode) {
            Spacer(Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                // Because clickable comes before padding in the chain, the 4dp vertical padding is
                // part of the tap target. The tap only sets provisionHelpState to true, and the
                // caller reacts to it.
                Text(
                    text = "کد پیامک دریافت نکردید؟ درخواست تایید مدیر",
                    modifier = Modifier
                        .clickable { provisionHelpState.value = true }
                        .padding(vertical = 4.dp)
                        .testTag("register_admin_provision_link"),
                    style = ArianaTypography.Caption.copy(
                        color = ArianaColors.PrimaryBlue,
                        fontWeight = FontWeight.SemiBold
                    )
                )
            }
        }
        }
    }
}
