/*
 * The customer's account screens: notifications (mark one or all read), the profile (name and
 * phone, password, language, notifications switch, simulated offline, links to support, terms and
 * privacy, sign out), the support, terms and privacy texts from the app settings, and the network
 * tab, which shows what the app knows of its connection. They read the ui state only; every
 * action leaves through a callback.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.domain.model.UserRole
import com.example.ui.ArianaAppUiState
import com.example.ui.AuthUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.AppTextField
import com.example.ui.components.EmptyState
import com.example.ui.components.PrimaryButton
import com.example.ui.components.ReferencePanel
import com.example.ui.components.SecondaryButton
import com.example.ui.components.SegmentedControl
import com.example.ui.components.formatPersianDateTime
import com.example.ui.components.formatShortTime
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography

/** Unread rows are tinted; tapping one marks it read. */
@Composable
fun NotificationsScreen(state: ArianaAppUiState, onBack: () -> Unit, onMarkRead: (String) -> Unit, onMarkAllRead: () -> Unit) {
    // The count drives both the header text and the mark-all button; at zero the button is
    // disabled.
    val unread = state.notifications.count { !it.isRead }
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "اعلان‌ها", showBack = true, onBackClick = onBack)
        LazyColumn(
            contentPadding = PaddingValues(ArianaSpacing.ScreenHorizontal),
            verticalArrangement = Arrangement.spacedBy(ArianaSpacing.ItemGap)
        ) {
            // The header row is always the first item, so it still shows above the empty state.
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("خوانده‌نشده: $unread", Modifier.weight(1f), style = ArianaTypography.BodyMedium)
                    TextButton(onMarkAllRead, enabled = unread > 0) { Text("خواندن همه") }
                }
            }
            // On an empty list this is the only item after the header, and items() below adds
            // nothing.
            if (state.notifications.isEmpty()) item { EmptyState("اعلانی ندارید", icon = Icons.Outlined.Notifications) }
            // Ids are used as lazy keys, so rows keep their identity across updates, and two
            // notifications with the same id are not allowed in one list.
            items(state.notifications, key = { it.id }) { notification ->
                Surface(
                    Modifier.fillMaxWidth().clickable(enabled = !notification.isRead) { onMarkRead(notification.id) },
                    shape = RoundedCornerShape(ArianaSpacing.CardRadius),
                    color = if (notification.isRead) ArianaColors.Surface else ArianaColors.PrimaryBlueSoft,
                    border = BorderStroke(1.dp, ArianaColors.Border)
                ) {
                    Column(Modifier.padding(ArianaSpacing.CardPadding)) {
                        // Unread rows are bold and tinted; read rows are plain and no longer
                        // clickable.
                        Text(notification.title, style = ArianaTypography.CardTitle, fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Bold)
                        Text(notification.body, style = ArianaTypography.Secondary)
                        Text(formatPersianDateTime(notification.createdAtEpochMs), style = ArianaTypography.Caption)
                    }
                }
            }
        }
    }
}

/**
 * Fields start from the stored profile and follow it when a refresh changes it. Managers also get
 * the manager password settings.
 */
@Composable
fun ProfileScreen(
    state: ArianaAppUiState,
    onBack: () -> Unit,
    onSaveProfile: (fullName: String, phone: String) -> Unit,
    onChangePassword: (current: String, new: String) -> Unit,
    onLanguage: (String) -> Unit,
    onNotifications: (Boolean) -> Unit,
    onSimulatedOffline: (Boolean) -> Unit,
    onOpenSection: (String) -> Unit,
    onLogout: () -> Unit
) {
    // Without an authenticated user the screen returns early and draws nothing.
    val user = (state.authState as? AuthUiState.Authenticated)?.user ?: return
    // Keyed on the stored name, so a draft is replaced whenever a refresh brings a different name,
    // and kept while the stored value stays the same.
    var name by remember(user.fullName) { mutableStateOf(user.fullName) }
    // Same rule as the name: the phone draft resets only when the stored phone changes.
    var phone by remember(user.phone) { mutableStateOf(user.phone) }
    // The password drafts are not keyed, and this screen does not clear them after a change.
    var currentPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // Pairs of language code and label; the code is what onLanguage receives.
    val languages = listOf("dari" to "دری", "pashto" to "پښتو")
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "حساب کاربری", showBack = true, onBackClick = onBack)
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(ArianaSpacing.ScreenHorizontal),
            verticalArrangement = Arrangement.spacedBy(ArianaSpacing.ItemGap)
        ) {
            Text(user.fullName, style = ArianaTypography.ScreenTitle)
            Text(user.email.ifBlank { user.phone }, style = ArianaTypography.Secondary)
            AppTextField(name, { name = it }, "نام کامل", "نام و تخلص", testTag = "profile_name_input")
            AppTextField(phone, { phone = it }, "شماره موبایل", "+937XXXXXXXX", keyboardType = KeyboardType.Phone, testTag = "profile_phone_input")
            PrimaryButton("ذخیرهٔ پروفایل", { onSaveProfile(name, phone) }, isLoading = state.actionInProgress, testTag = "profile_save_button")
            AppTextField(currentPassword, { currentPassword = it }, "رمز فعلی", "", isPassword = true)
            AppTextField(newPassword, { newPassword = it }, "رمز جدید", "حداقل ۶ کاراکتر", isPassword = true)
            SecondaryButton("تغییر رمز عبور", { onChangePassword(currentPassword, newPassword) })
            Text("زبان", style = ArianaTypography.SectionHeading)
            // indexOfFirst gives -1 for a stored language that is not listed, and coerceAtLeast(0)
            // then selects the first entry, so "english" shows as دری; the tapped index is mapped
            // back to its code.
            SegmentedControl(
                languages.map { it.second },
                languages.indexOfFirst { it.first == state.localPrefs.selectedLanguage }.coerceAtLeast(0)
            ) { onLanguage(languages[it].first) }
            SettingSwitch("اعلان‌ها", state.localPrefs.notificationsEnabled, "profile_notifications_switch", onNotifications)
            SettingSwitch("حالت آفلاین آزمایشی", state.localPrefs.simulatedOffline, "profile_offline_switch", onSimulatedOffline)
            ReferencePanel {
                // The section keys match the branches in SupportScreen.
                listOf("پشتیبانی" to "support", "قوانین و مقررات" to "terms", "حریم خصوصی" to "privacy").forEach { (label, section) ->
                    TextButton({ onOpenSection(section) }, Modifier.fillMaxWidth()) { Text(label, Modifier.fillMaxWidth()) }
                }
            }
            // Only ADMIN users get the manager password settings.
            if (user.role == UserRole.ADMIN) ManagerPasswordSettings() // ManagerPassword.kt (issue "Manager security")
            Spacer(Modifier.height(ArianaSpacing.SectionGap))
            SecondaryButton("خروج از حساب", onLogout, tint = ArianaColors.Error)
        }
    }
}

/**
 * A row with the label taking the remaining width and the switch at the end; the tag is set on the
 * switch.
 */
@Composable
private fun SettingSwitch(label: String, checked: Boolean, tag: String, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = ArianaTypography.BodyMedium)
        Switch(checked, onChange, Modifier.testTag(tag))
    }
}

/** section "terms" or "privacy" shows that text; any other section (support, account) the contacts. */
@Composable
fun SupportScreen(state: ArianaAppUiState, section: String, onBack: () -> Unit) {
    val settings = state.settings
    // Any section other than terms or privacy, including "account", gets the support title.
    val title = when (section) {
        "terms" -> "قوانین و مقررات"
        "privacy" -> "حریم خصوصی"
        else -> "پشتیبانی"
    }
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = title, showBack = true, onBackClick = onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(ArianaSpacing.ScreenHorizontal)) {
            ReferencePanel {
                // Contacts with a blank value are left out, so with all three blank only the
                // version line shows.
                when (section) {
                    "terms" -> Text(settings.termsText, style = ArianaTypography.Body)
                    "privacy" -> Text(settings.privacyText, style = ArianaTypography.Body)
                    else -> listOf(
                        "تلفن" to settings.supportPhone,
                        "تلگرام" to settings.supportTelegram,
                        "ایمیل" to settings.supportEmail
                    ).filter { it.second.isNotBlank() }.forEach { (label, value) ->
                        Text("$label: $value", style = ArianaTypography.Body)
                    }
                }
                // The version line is shown in every section, below its text.
                Text("نسخهٔ برنامه: ${settings.appVersion}", style = ArianaTypography.Caption)
            }
        }
    }
}

/** The network tab: the connection as the app sees it, the simulated offline mode and the last sync. */
@Composable
fun NetworkScreen(state: ArianaAppUiState) {
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        // No back action here, because it is a bottom-bar tab and receives no callbacks.
        AppHeader(title = "شبکه")
        Column(Modifier.padding(ArianaSpacing.ScreenHorizontal)) {
            ReferencePanel {
                Text(if (state.isOnline) "اتصال برقرار است" else "اتصال برقرار نیست", style = ArianaTypography.CardTitle)
                Text("حالت آفلاین آزمایشی: ${if (state.localPrefs.simulatedOffline) "روشن" else "خاموش"}", style = ArianaTypography.Body)
                // The last sync time is formatted by formatShortTime from the local preferences.
                Text("آخرین همگام‌سازی: ${formatShortTime(state.localPrefs.lastSyncEpochMs)}", style = ArianaTypography.Body)
            }
        }
    }
}
