/*
 * The manager's broadcast and settings screen: a notification (title and text) sent to all
 * customers or to the one customer with the typed phone, found in state.allUsers, and the app
 * settings the server keeps (support phone, Telegram and email, payment instructions, receipt
 * upload) edited from state.settings. Both go out through the callbacks; the view model reports
 * the result in its action message or error.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.example.domain.model.AppSettings
import com.example.domain.model.UserRole
import com.example.ui.ArianaAppUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.AppTextField
import com.example.ui.components.ErrorState
import com.example.ui.components.PrimaryButton
import com.example.ui.components.ReferencePanel
import com.example.ui.components.SegmentedControl
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography

/**
 * Holds two separate groups of local form state. The broadcast fields live only as long as this
 * composition. The settings fields are keyed on state.settings. Neither button clears its fields
 * after sending or saving. The only reset is when a settings value that is not equal to the old
 * one arrives: the five settings states are then rebuilt from it, and any unsaved edits in them
 * are dropped.
 */
@Composable
fun AdminBroadcastSettingsScreen(
    state: ArianaAppUiState,
    onBack: () -> Unit,
    onSendBroadcast: (targetUserId: String?, title: String, body: String) -> Unit,
    onSaveSettings: (AppSettings) -> Unit
) {
    // toOne picks the audience. When false, the send goes to all customers with a null target id.
    // When true, one customer is looked up by the typed phone.
    var toOne by remember { mutableStateOf(false) }
    var phone by remember { mutableStateOf("") }
    var title by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    // Only the send button sets notFound. Changing the mode or editing the phone clears it, so the
    // error never outlives the input that caused it.
    var notFound by remember { mutableStateOf(false) }
    // The settings fields start from the stored settings and follow them when they change.
    val settings = state.settings
    // remember(settings) compares keys with equals. A reloaded AppSettings that differs from the
    // old one, for example after a successful save, replaces all five field states with its own
    // values.
    var supportPhone by remember(settings) { mutableStateOf(settings.supportPhone) }
    var supportTelegram by remember(settings) { mutableStateOf(settings.supportTelegram) }
    var supportEmail by remember(settings) { mutableStateOf(settings.supportEmail) }
    var paymentInstructions by remember(settings) { mutableStateOf(settings.paymentInstructions) }
    var receiptUpload by remember(settings) { mutableStateOf(settings.receiptUploadEnabled) }

    Column(
        Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
    ) {
        AppHeader(title = "اعلان و تنظیمات", showBack = true, onBackClick = onBack)
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(ArianaSpacing.ScreenHorizontal),
            verticalArrangement = Arrangement.spacedBy(ArianaSpacing.SectionGap)
        ) {
            ReferencePanel {
                Text("ارسال اعلان", style = ArianaTypography.SectionHeading)
                // Index 0 means all customers and index 1 means one customer. Switching either way
                // also clears the not-found error.
                SegmentedControl(listOf("همه مشتریان", "یک مشتری"), if (toOne) 1 else 0) { toOne = it == 1; notFound = false }
                // The phone field is composed only in single-customer mode. Its state is
                // remembered above, so the last typed value comes back when the user switches to
                // one customer again.
                if (toOne) AppTextField(phone, { phone = it; notFound = false }, "شماره موبایل مشتری", "+93...",
                    keyboardType = KeyboardType.Phone, testTag = "broadcast_phone")
                AppTextField(title, { title = it }, "عنوان اعلان", "عنوان", testTag = "broadcast_title")
                AppTextField(body, { body = it }, "متن اعلان", "متن", testTag = "broadcast_body")
                if (notFound) ErrorState("مشتری با این شماره پیدا نشد.")
                PrimaryButton("ارسال اعلان", {
                    // The match is exact on the trimmed phone, and only against CUSTOMER accounts.
                    // "+93700 " finds a customer stored as "+93700", but a different spelling of
                    // the same number does not. firstOrNull takes the first of any duplicates.
                    // Title and body are sent as typed, with no blank check here.
                    val target = if (toOne) state.allUsers.firstOrNull { it.role == UserRole.CUSTOMER && it.phone == phone.trim() } else null
                    // In all-customers mode the target is null but notFound stays false, so
                    // onSendBroadcast runs with a null target id.
                    notFound = toOne && target == null
                    if (!notFound) onSendBroadcast(target?.id, title, body)
                }, isLoading = state.actionInProgress, testTag = "broadcast_send")
            }
            ReferencePanel {
                Text("تنظیمات برنامه", style = ArianaTypography.SectionHeading)
                AppTextField(supportPhone, { supportPhone = it }, "تلفن پشتیبانی", "+93...",
                    keyboardType = KeyboardType.Phone, testTag = "settings_phone")
                AppTextField(supportTelegram, { supportTelegram = it }, "تلگرام پشتیبانی", "@support", testTag = "settings_telegram")
                AppTextField(supportEmail, { supportEmail = it }, "ایمیل پشتیبانی", "support@example.com",
                    keyboardType = KeyboardType.Email, testTag = "settings_email")
                AppTextField(paymentInstructions, { paymentInstructions = it }, "راهنمای پرداخت", "راهنما",
                    testTag = "settings_payment")
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("بارگذاری رسید فعال باشد", Modifier.weight(1f), style = ArianaTypography.Body)
                    Switch(receiptUpload, { receiptUpload = it })
                }
                // copy keeps every other AppSettings field from the stored settings, so only the
                // five edited values change in what is saved.
                PrimaryButton("ذخیرهٔ تنظیمات", {
                    onSaveSettings(
                        settings.copy(
                            supportPhone = supportPhone,
                            supportTelegram = supportTelegram,
                            supportEmail = supportEmail,
                            paymentInstructions = paymentInstructions,
                            receiptUploadEnabled = receiptUpload
                        )
                    )
                }, isLoading = state.actionInProgress, testTag = "settings_save")
            }
        }
    }
}
