/*
 * Builds the account-registration screen as a scrolling column with a header and a bordered card,
 * with up to three dialogs that can appear over it. All form state is created here with remember
 * and passed as MutableState holders to the card content and the dialog contents. Because they
 * share these holders, an edit made in one of them is seen by the others on the next
 * recomposition. Which dialogs appear is decided on each composition from the cloud flag, the
 * manager-code flag, the manager email and name parameters, and two local visibility flags.
 * Results leave the screen only through the callback parameters.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.domain.model.Currency
import com.example.ui.components.AppHeader
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing

// Part of the AuthScreens file: the RegisterScreen composable.
// Members used here but declared in other parts of this file:
//   private fun ManagerCodeDialog(Boolean, (String, String) -> Unit, () -> Unit)
//   private fun registerScreenLambda40(() -> Unit, MutableState<Boolean>)
// and the composable dialog and card contents:
//   registerScreenLambda35(Boolean, String, String?, Boolean, Boolean, (String, String, Currency, String) -> Unit,
//       (String, String, String, Currency) -> Unit, MutableState<Boolean>, MutableState<String>, MutableState<String?>,
//       MutableState<String>, MutableState<String>, MutableState<Currency>, MutableState<Boolean>, MutableState<Boolean>)
//   registerScreenLambda37((String, String) -> Unit, String, MutableState<String>, Boolean)
//   registerScreenLambda38(() -> Unit)
//   registerScreenLambda39(String, MutableState<String>, (String) -> Unit)
//   registerScreenLambda41((String, String, Currency, String) -> Unit, MutableState<Boolean>, String, Boolean,
//       MutableState<String>, MutableState<Currency>, MutableState<String>)
//   registerScreenLambda42(() -> Unit, MutableState<Boolean>)
//   registerScreenLambda43(String, MutableState<String>, MutableState<Currency>, MutableState<String>)
@Composable
fun RegisterScreen(
    isDarkMode: Boolean,
    owner: String,
    workspace: String? = null,
    managerEmail: String? = null,
    managerName: String? = null,
    onRegister: (String, String, String, Currency) -> Unit,
    showAdminStatus: (String, String) -> Unit = { _, _ -> },
    onContactAdmin: (String) -> Unit = {},
    onAdminRegister: (String, String, Currency, String) -> Unit = { _, _, _, _ -> },
    onCancel: () -> Unit = {},
    onBack: () -> Unit,
    isCloudEnabled: Boolean = false,
    requiresManagerCode: Boolean = false,
    onVerifyManagerCode: (String, String) -> Unit = { _, _ -> }
) {
    // Form fields start empty. They survive recomposition, but plain remember is used rather than
    // a saveable variant, so they are lost when the screen leaves composition.
    val user = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // The currency defaults to AFN until the card or the workspace dialog writes another value
    // into this shared holder.
    val selectedCurrency = remember { mutableStateOf(Currency.AFN) }
    // Terms start as accepted, and the card content receives this holder so it can change it.
    val acceptedTerms = remember { mutableStateOf(true) }
    // Null means there is no status message; the card content reads and writes this holder.
    val authStatus = remember { mutableStateOf<String?>(null) }
    // This is keyed on managerEmail, so a different email resets the typed workspace name to
    // empty.
    val newWorkspaceName = remember(managerEmail) { mutableStateOf("") }
    // This is keyed on managerName. It starts true when a name is passed and false for null, and
    // it is recomputed whenever the name changes, which discards any earlier dismissal.
    val showWorkspaceSetup = remember(managerName) { mutableStateOf(managerName != null) }
    val adminAdOwnerName = remember { mutableStateOf("") }
    // Only the card content can set this flag, and it has effect only while requiresManagerCode is
    // true.
    val showManagerCodeDialog = remember { mutableStateOf(false) }

    // Status and navigation bar padding keep the content clear of the system bars. The vertical
    // padding comes after the scroll modifier, so it scrolls along with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppHeader(
            title = "ایجاد حساب",
            showBack = true,
            onBackClick = onBack
        )
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(ArianaSpacing.LargeCardRadius),
                color = ArianaColors.Surface,
                border = BorderStroke(1.dp, ArianaColors.Border)
            ) {
                // The card receives every state holder and both register callbacks, so all field
                // editing and submit handling happen there rather than in this function.
                registerScreenLambda35(
                    requiresManagerCode,
                    owner,
                    workspace,
                    isDarkMode,
                    isCloudEnabled,
                    onAdminRegister,
                    onRegister,
                    showManagerCodeDialog,
                    user,
                    authStatus,
                    phone,
                    password,
                    selectedCurrency,
                    acceptedTerms,
                    showWorkspaceSetup
                )
            }
        }
    }

    if (requiresManagerCode && showManagerCodeDialog.value) {
        // Closing the dialog only clears the local flag; any verification goes through
        // onVerifyManagerCode.
        ManagerCodeDialog(
            isDarkMode,
            onVerifyManagerCode,
            { showManagerCodeDialog.value = false }
        )
    }

    // Visibility here depends only on parameters and has no local flag. Dismissing therefore just
    // calls onCancel, and the dialog remains until the caller clears managerEmail or turns on
    // cloud or the manager-code requirement.
    if (!isCloudEnabled && !requiresManagerCode && managerEmail != null) {
        AlertDialog(
            onDismissRequest = onCancel,
            confirmButton = { registerScreenLambda37(showAdminStatus, managerEmail, newWorkspaceName, isDarkMode) },
            dismissButton = { registerScreenLambda38(onCancel) },
            title = { Text("پیام") },
            text = { registerScreenLambda39(managerEmail, newWorkspaceName, onContactAdmin) },
            shape = RoundedCornerShape(16.dp),
            containerColor = ArianaColors.Surface
        )
    }

    // This dialog and the email dialog show together when cloud is off, requiresManagerCode is
    // false, and both managerEmail and managerName are non-null.
    if (!isCloudEnabled && showWorkspaceSetup.value) {
        // Falls back to the entered value when no name was passed in
        val displayName = if (managerName == null) phone.value else managerName
        // Example: with managerName null and phone holding 0700, displayName becomes 0700 for both
        // the confirm button and the text. The dismiss handler is remembered against the flag
        // holder and onCancel, so the same lambda instance is reused across recompositions. The
        // buttons get the same holder, which gives them access to the dialog's visibility.
        AlertDialog(
            onDismissRequest = remember(showWorkspaceSetup, onCancel) { { registerScreenLambda40(onCancel, showWorkspaceSetup) } },
            confirmButton = { registerScreenLambda41(onAdminRegister, showWorkspaceSetup, displayName, isDarkMode, user, selectedCurrency, adminAdOwnerName) },
            dismissButton = { registerScreenLambda42(onCancel, showWorkspaceSetup) },
            title = { Text("فضای کاری") },
            text = { registerScreenLambda43(displayName, phone, selectedCurrency, adminAdOwnerName) },
            shape = RoundedCornerShape(16.dp),
            containerColor = ArianaColors.Surface
        )
    }
}
