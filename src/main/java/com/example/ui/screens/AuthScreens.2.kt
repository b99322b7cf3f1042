/*
 * Renders a scrollable login screen with a logo header, a conditional offline notice, an optional
 * Google sign-in button, a bordered card holding the credential form, a conditional register link,
 * and two dialogs layered outside the column. All editable text and both dialog flags live here as
 * remembered MutableState holders. The holders are handed to the form and dialog helpers, which
 * read and write them directly. The form opens the recovery dialog, and the recovery dialog's
 * buttons can in turn open the manager code dialog, so control passes from card to recovery dialog
 * to manager dialog through these shared flags.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.repository.BackendMode
import com.example.domain.model.UserRole
import com.example.ui.components.OfflineIndicator
import com.example.ui.components.PrimaryButton
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography
import com.example.ui.theme.interFontFamily

// This part of the file shows the login screen with its account recovery dialog.
// Members used here but declared in other parts of the file:
//   private val logoContent: @Composable () -> Unit
//   private val recoveryDialogTitle: @Composable () -> Unit
//   @Composable private fun LoginFormContent(onClearMessages: () -> Unit, email: String?, password: String?, onLogin: (String, String) -> Unit, isLoading: Boolean, emailInput: MutableState<String>, passwordInput: MutableState<String>, showRecoveryDialog: MutableState<Boolean>)
//   @Composable private fun RecoveryDialogConfirm(canRecoverAccount: Boolean, onRecoverAccount: (String) -> Unit, showManagerCodeDialog: MutableState<Boolean>, recoveryInput: MutableState<String>, showRecoveryDialog: MutableState<Boolean>)
//   @Composable private fun RecoveryDialogDismiss(backendMode: BackendMode, canRecoverAccount: Boolean, showRecoveryDialog: MutableState<Boolean>, showManagerCodeDialog: MutableState<Boolean>)
//   @Composable private fun RecoveryDialogText(canRecoverAccount: Boolean, recoveryInput: MutableState<String>)
//   @Composable fun ManagerCodeDialog(isLoading: Boolean, onManagerLogin: (String, String) -> Unit, onDismiss: () -> Unit)
@Composable
fun LoginScreen(
    backendMode: BackendMode,
    isOnline: Boolean,
    isLoading: Boolean,
    email: String?,
    password: String?,
    onLogin: (String, String) -> Unit,
    onQuickDemoLogin: (UserRole) -> Unit,
    onRecoverAccount: (String) -> Unit,
    onManagerLogin: (nationalId: String, password: String) -> Unit = { _, _ -> },
    onNavigateToRegister: () -> Unit,
    onClearMessages: () -> Unit,
    canRecoverAccount: Boolean = false,
    onContinueWithGoogle: (() -> Unit)? = null
) {
    // Plain remember keeps these values across recompositions but drops them when the composition
    // is recreated. Fields start empty; the email and password parameters go to the form
    // separately and do not seed these holders.
    val emailInput = remember { mutableStateOf("") }
    val passwordInput = remember { mutableStateOf("") }
    val showRecoveryDialog = remember { mutableStateOf(false) }
    val recoveryInput = remember { mutableStateOf("") }
    // Only the recovery dialog's confirm and dismiss helpers receive this flag to raise it, and
    // the manager dialog's dismiss lambda lowers it.
    val showManagerCodeDialog = remember { mutableStateOf(false) }

    // Modifier order matters: the background is applied before the system bar insets, so it also
    // fills behind the bars. Scrolling is applied before the inner padding, so that padding
    // scrolls along with the content.
    Column(
        Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(12.dp))
        Surface(
            modifier = Modifier.size(72.dp),
            shape = RoundedCornerShape(18.dp),
            color = ArianaColors.Surface,
            shadowElevation = 6.dp,
            content = logoContent
        )
        Spacer(Modifier.height(14.dp))
        Text(
            "NetPlus",
            color = ArianaColors.TextPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = interFontFamily
        )
        Spacer(Modifier.height(4.dp))
        Text(text = "ورود به حساب", style = ArianaTypography.ScreenTitle)
        Spacer(Modifier.height(4.dp))
        Text(
            text = "برای مدیریت کیف پول، خرید UC و پیگیری سفارش‌ها وارد شوید",
            textAlign = TextAlign.Center,
            style = ArianaTypography.Secondary
        )
        // The spacer sits inside the branch, so no extra gap appears when online.
        if (!isOnline) {
            Spacer(Modifier.height(12.dp))
            OfflineIndicator()
        }
        Spacer(Modifier.height(20.dp))

        // The Google button and its trailing spacer exist only when a callback is supplied.
        if (onContinueWithGoogle != null) {
            // Keying the lambda on isOnline and the callback rebuilds it whenever either changes;
            // without the keys it would keep the first captured isOnline value. A tap while
            // offline does nothing.
            val handleGoogleClick = remember(isOnline, onContinueWithGoogle) {
                {
                    if (isOnline) onContinueWithGoogle()
                }
            }
            PrimaryButton(
                text = "ادامه با گوگل",
                onClick = handleGoogleClick,
                enabled = isLoading,
                testTag = "customer_google_sign_in"
            )
            Spacer(Modifier.height(12.dp))
        }

        // The card passes the state holders into LoginFormContent so the form can write typed text
        // and set showRecoveryDialog itself.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(ArianaSpacing.LargeCardRadius),
            color = ArianaColors.Surface,
            border = BorderStroke(1.dp, ArianaColors.Border)
        ) {
            LoginFormContent(onClearMessages, email, password, onLogin, isLoading, emailInput, passwordInput, showRecoveryDialog)
        }
        Spacer(Modifier.height(16.dp))
        // The register link appears only when no Google callback is given, so the two entry paths
        // never show together here.
        if (onContinueWithGoogle == null) {
            Row(Modifier, Arrangement.Center, Alignment.CenterVertically) {
                Text("حساب کاربری ندارید؟ ", style = ArianaTypography.Body.copy(color = ArianaColors.TextSecondary))
                Text(
                    "ایجاد حساب جدید",
                    modifier = Modifier
                        .clickable(onClick = onNavigateToRegister)
                        .padding(4.dp)
                        .testTag("go_to_register_button"),
                    style = ArianaTypography.BodyMedium.copy(color = ArianaColors.PrimaryBlue, fontWeight = FontWeight.Bold)
                )
            }
        }
    }
    // The dialogs are declared after the Column, outside the scroll container, and appear only
    // while their flags are true.
    if (showRecoveryDialog.value) {
        // No keys are needed because the captured holder is the same remembered instance on every
        // recomposition.
        val dismissRecoveryDialog = remember { { showRecoveryDialog.value = false } }
        // Confirm receives both flags and the recovery text, so it can close this dialog and raise
        // the manager code dialog. Dismiss also receives backendMode to decide its own behaviour.
        AlertDialog(
            containerColor = ArianaColors.Surface,
            onDismissRequest = dismissRecoveryDialog,
            title = recoveryDialogTitle,
            text = { RecoveryDialogText(canRecoverAccount, recoveryInput) },
            confirmButton = { RecoveryDialogConfirm(canRecoverAccount, onRecoverAccount, showManagerCodeDialog, recoveryInput, showRecoveryDialog) },
            dismissButton = { RecoveryDialogDismiss(backendMode, canRecoverAccount, showRecoveryDialog, showManagerCodeDialog) },
            shape = RoundedCornerShape(16.dp)
        )
    }

    // This check does not depend on showRecoveryDialog. If both flags are true, both dialogs are
    // composed in the same pass.
    if (showManagerCodeDialog.value) {
        // Dismissing only lowers the flag; the callbacks are not invoked.
        val dismissManagerCodeDialog = remember { { showManagerCodeDialog.value = false } }
        ManagerCodeDialog(
            isLoading = isLoading,
            onManagerLogin = onManagerLogin,
            onDismiss = dismissManagerCodeDialog
        )
    }
}
