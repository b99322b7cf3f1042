/*
 * The sign-in screens: splash while the session restores, onboarding, login (identifier and
 * password, account recovery request, manager code with a new password), registration (form, OTP
 * dialog, assisted-provisioning request when SMS verification is unavailable, manager code) and
 * the first-sign-in currency choice. Each section below keeps its own note on what it draws; state
 * lives in remembered MutableState holders handed to the section helpers, and results leave only
 * through the callback parameters.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import com.example.R
import com.example.data.repository.BackendMode
import com.example.domain.model.Currency
import com.example.domain.model.UserProfile
import com.example.domain.model.UserRole
import com.example.ui.components.AppHeader
import com.example.ui.components.AppTextField
import com.example.ui.components.ArianaLogoMark
import com.example.ui.components.CurrencySelector
import com.example.ui.components.ErrorState
import com.example.ui.components.OfflineIndicator
import com.example.ui.components.PrimaryButton
import com.example.ui.components.SecondaryButton
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography
import com.example.ui.theme.interFontFamily

/*
 * Builds the app's two opening Compose screens: a splash screen with a centered logo, name and
 * tagline over an indeterminate loading bar, and an onboarding screen with skip, get-started and
 * login actions. Neither screen keeps any state. The onboarding screen hands its three callbacks
 * straight to its buttons, so the caller decides all navigation. Test tags on the main elements
 * let UI tests find them without matching the Persian text.
 */
/**
 * Takes no input, and the LinearProgressIndicator gets no progress value, so Material3 draws it as
 * an indeterminate animation for as long as the screen is shown.
 */
@Composable
internal fun SplashScreen() {
    // A Box lets the centered column and the bottom loading bar overlap, each placed by its own
    // align modifier, so the bar never pushes the logo off center.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .testTag("splash_screen"),
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ArianaLogoMark(modifier = Modifier.testTag("splash_logo"), size = 96.dp)
            Spacer(Modifier.height(12.dp))
            Text(
                text = "جهان نت",
                color = ArianaColors.TextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.SansSerif,
            )
            Text(text = "خدمات دیجیتالی", style = ArianaTypography.Secondary)
        }
        // Modifier order matters here: navigationBarsPadding comes before the 32dp padding, so the
        // bar sits 32dp above the system navigation bar. The width and height come after the
        // padding, so they size the bar itself to 140 by 4dp. The 4dp corner radius is at least
        // half of the 4dp height, so the clip rounds the bar into a pill.
        LinearProgressIndicator(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 32.dp)
                .width(140.dp)
                .height(4.dp)
                .clip(RoundedCornerShape(4.dp))
                .testTag("splash_loading_indicator"),
            color = ArianaColors.PrimaryBlue,
            trackColor = ArianaColors.PrimaryBlueSoft,
        )
    }
}

/**
 * Each callback runs only when its control is tapped: skip in the header, and get-started and
 * login below the text.
 */
@Composable
internal fun OnboardingScreen(onGetStarted: () -> Unit, onLogin: () -> Unit, onSkip: () -> Unit) {
    AuthScreenFrame(scroll = false, header = {
        HeaderLogoRow {
            TextButton(onClick = onSkip, modifier = Modifier.testTag("onboarding_skip_button")) {
                Text(text = "رد شدن", color = ArianaColors.PrimaryBlue, fontWeight = FontWeight.SemiBold)
            }
        }
    }) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            ConnectedOnboardingIllustration(Modifier.padding(top = 8.dp))
            Spacer(Modifier.height(20.dp))
            Text(
                text = "به جهان نت خوش آمدید",
                style = TextStyle(
                    fontFamily = FontFamily.SansSerif,
                    fontWeight = FontWeight.Bold,
                    fontSize = 26.sp,
                    lineHeight = 40.sp,
                    color = ArianaColors.TextPrimary,
                ),
                textAlign = TextAlign.Center,
                modifier = Modifier.testTag("onboarding_title"),
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = "همه خدمات دیجیتال شما\nکنار هم، سریع و مطمئن",
                style = comfortBody(),
                textAlign = TextAlign.Center,
                modifier = Modifier.testTag("onboarding_body"),
            )
            Spacer(Modifier.height(24.dp))
            // The primary button is 58dp tall and the secondary one 54dp, so the get-started
            // action stands out above login.
            PrimaryButton(text = "شروع کنید", onClick = onGetStarted, modifier = Modifier.height(58.dp))
            Spacer(Modifier.height(12.dp))
            SecondaryButton(text = "ورود", onClick = onLogin, modifier = Modifier.height(54.dp))
            Spacer(Modifier.height(20.dp))
            // Page indicator: the first dot is wide and highlighted
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 10.dp)) {
                // The dots do not depend on any page state, so the first one is always the
                // highlighted one. Index 0 is 34 by 10dp and the others are 10 by 10dp. A 10dp
                // corner radius is larger than half the height, so the corners clamp into a pill
                // and two circles. With 5dp padding on each side, the row is 34 + 10 + 10 + 30 =
                // 84dp wide.
                repeat(3) { index ->
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 5.dp)
                            .size(if (index == 0) 34.dp else 10.dp, 10.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (index == 0) ArianaColors.PrimaryBlue else Color(0xFFCBD5E1)),
                    )
                }
            }
        }
    }
}

// The onboarding frame: a full-screen column on the app background, clear of the system bars, that
// scrolls only when asked, with the header row above the content.
@Composable
private fun AuthScreenFrame(scroll: Boolean, header: @Composable () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .then(if (scroll) Modifier.verticalScroll(rememberScrollState()) else Modifier)
            .padding(horizontal = 20.dp, vertical = 16.dp),
    ) {
        header()
        content()
    }
}

// The logo at the start of the header row and the given actions at its end.
@Composable
private fun HeaderLogoRow(actions: @Composable RowScope.() -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        ArianaLogoMark(size = 40.dp)
        Spacer(Modifier.weight(1f))
        actions()
    }
}

// The onboarding picture: the logo on a soft blue disc.
@Composable
private fun ConnectedOnboardingIllustration(modifier: Modifier = Modifier) {
    Box(
        modifier.size(220.dp).clip(CircleShape).background(ArianaColors.PrimaryBlueSoft),
        contentAlignment = Alignment.Center,
    ) {
        ArianaLogoMark(size = 120.dp)
    }
}

// Body text with roomy lines for the onboarding copy.
private fun comfortBody(): TextStyle = ArianaTypography.Body.copy(color = ArianaColors.TextSecondary, lineHeight = 26.sp)

/*
 * Renders a scrollable login screen with a logo header, a conditional offline notice, an optional
 * Google sign-in button, a bordered card holding the credential form, a conditional register link,
 * and two dialogs layered outside the column. All editable text and both dialog flags live here as
 * remembered MutableState holders. The holders are handed to the form and dialog helpers, which
 * read and write them directly. The form opens the recovery dialog, and the recovery dialog's
 * buttons can in turn open the manager code dialog, so control passes from card to recovery dialog
 * to manager dialog through these shared flags.
 */
// This part of the file shows the login screen with its account recovery dialog.
// errorMessage and successMessage carry the error and success texts shown in the form.
@Composable
fun LoginScreen(
    backendMode: BackendMode,
    isOnline: Boolean,
    isLoading: Boolean,
    errorMessage: String?,
    successMessage: String?,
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
    // is recreated. Fields start empty; the errorMessage and successMessage parameters go to the form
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
                enabled = !isLoading,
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
            LoginFormContent(onClearMessages, errorMessage, successMessage, onLogin, isLoading, emailInput, passwordInput, showRecoveryDialog)
        }
        // The demo role buttons serve only the local sandbox.
        if (backendMode == BackendMode.LocalSandbox) {
            RoleLoginButtons(onQuickDemoLogin)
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
            loading = isLoading,
            onConfirm = onManagerLogin,
            onDismiss = dismissManagerCodeDialog
        )
    }
}

// The logo inside the rounded tile at the top of the login screen.
private val logoContent: @Composable () -> Unit = {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { ArianaLogoMark(size = 48.dp) }
}

private val recoveryDialogTitle: @Composable () -> Unit = {
    Text("بازیابی حساب", color = ArianaColors.TextPrimary)
}

// With the live backend the request form also offers the manager-code step here; otherwise the
// button only closes the recovery dialog.
@Composable
private fun RecoveryDialogDismiss(backendMode: BackendMode, canRecoverAccount: Boolean, showRecoveryDialog: MutableState<Boolean>, showManagerCodeDialog: MutableState<Boolean>) {
    val offerManagerCode = backendMode == BackendMode.LiveSupabase && !canRecoverAccount
    TextButton(onClick = {
        showRecoveryDialog.value = false
        if (offerManagerCode) showManagerCodeDialog.value = true
    }) {
        Text(if (offerManagerCode) "کد مدیر دارم" else "انصراف", color = ArianaColors.TextSecondary)
    }
}

/*
 * Renders a Compose login form whose text and flag values live in MutableState holders owned by
 * the caller. Each field edit goes through a setter on its holder and then calls onInputChanged.
 * The recovery link only sets resetRequested to true and leaves the response to whoever observes
 * it. The submit button reads both current values when it is clicked and passes them to onSubmit,
 * while loading, error and success arrive as plain read-only inputs.
 */
/**
 * Reading .value during composition subscribes this composable to the holder, so it recomposes
 * when a setter or the caller changes the value.
 */
private fun identifierValue(state: MutableState<String>) = state.value

private fun passwordValue(state: MutableState<String>) = state.value

private fun setIdentifier(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setPassword(state: MutableState<String>, value: String) {
    state.value = value
}

private fun flagValue(state: MutableState<Boolean>) = state.value

/**
 * The recovery link uses this to set its flag to true; nothing in this form ever resets it to
 * false.
 */
private fun setFlagValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun textStateValue(state: MutableState<String>) = state.value

private fun otherFlagValue(state: MutableState<Boolean>) = state.value

private fun setOtherFlagValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * This composable creates no state of its own, so the caller must keep these holders alive across
 * recompositions.
 */
@Composable
private fun LoginFormContent(
  onInputChanged: () -> Unit,
  errorMessage: String?,
  successMessage: String?,
  onSubmit: (String, String) -> Unit,
  isLoading: Boolean,
  identifier: MutableState<String>,
  password: MutableState<String>,
  resetRequested: MutableState<Boolean>,
) {
  Column(
    modifier = Modifier.padding(18.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    AppTextField(
      value = identifierValue(identifier),
      onValueChange = remember(onInputChanged) {
        { value ->
          setIdentifier(identifier, value)
          // The callback runs after the setter, so it already sees the new value.
          onInputChanged()
        }
      },
      label = "شماره موبایل یا ایمیل",
      placeholder = "شماره موبایل یا ایمیل",
      leadingIcon = Icons.Outlined.PhoneAndroid,
      keyboardType = KeyboardType.Email,
      testTag = "login_identifier_input",
    )
    Spacer(modifier = Modifier.height(14.dp))
    AppTextField(
      value = passwordValue(password),
      onValueChange = remember(onInputChanged) {
        { value ->
          setPassword(password, value)
          onInputChanged()
        }
      },
      label = "رمز عبور",
      placeholder = "رمز عبور خود را وارد کنید",
      leadingIcon = Icons.Outlined.Lock,
      isPassword = true,
      testTag = "login_password_input",
    )
    Spacer(modifier = Modifier.height(8.dp))
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.End,
      verticalAlignment = Alignment.Top,
    ) {
      Text(
        text = "بازیابی حساب؟",
        modifier = Modifier
          .clickable(onClick = remember { { setFlagValue(resetRequested, true) } })
          .padding(vertical = 4.dp),
        style = ArianaTypography.BodyMedium.copy(color = ArianaColors.PrimaryBlue, fontWeight = FontWeight.SemiBold),
      )
    }
    // isNullOrBlank hides the message for null, empty or whitespace-only text, so a value of "  "
    // shows nothing.
    if (!errorMessage.isNullOrBlank()) {
      Spacer(modifier = Modifier.height(8.dp))
      ErrorState(message = errorMessage)
    }
    // The error check follows the same rule, so both messages can appear together, with the error
    // above.
    if (!successMessage.isNullOrBlank()) {
      Spacer(modifier = Modifier.height(8.dp))
      Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = ArianaColors.SuccessSoft,
      ) {
        Text(
          text = successMessage,
          modifier = Modifier.padding(12.dp),
          style = ArianaTypography.Secondary.copy(color = ArianaColors.Success),
        )
      }
    }
    Spacer(modifier = Modifier.height(16.dp))
    PrimaryButton(
      text = "ورود به حساب",
      onClick = remember(onSubmit) { { onSubmit(identifierValue(identifier), passwordValue(password)) } },
      isLoading = isLoading,
      testTag = "login_submit_button",
    )
  }
}

/*
 * Compose building blocks for a login screen: a pair of demo role buttons, a field that swaps
 * between phone or email input and a recovery notice, and a submit button. Mutable state is passed
 * in as MutableState holders owned by the caller, so the field and the button share one
 * phoneInput, and the caller observes managerCodeRequested and recoveryDialogOpen. The field and the button each take
 * an isRecovery flag, and both should get the same value so that the button's label and action
 * match what is shown.
 */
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
fun RecoveryDialogText(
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
        // holder, which RecoveryDialogConfirm reads on submit.
        AppTextField(
            value = phoneInput.value,
            onValueChange = { phoneInput.value = it },
            label = "شماره موبایل یا ایمیل ثبت‌شده",
            placeholder = "0700123456"
        )
    }
}

@Composable
fun RecoveryDialogConfirm(
    isRecovery: Boolean,
    onSubmit: (String) -> Unit,
    managerCodeRequested: MutableState<Boolean>,
    phoneInput: MutableState<String>,
    recoveryDialogOpen: MutableState<Boolean>
) {
    // The lambda reads phoneInput when clicked, not when composed, so it submits the latest typed
    // value.
    Button(
        onClick = {
            if (isRecovery) {
                // In recovery mode only managerCodeRequested is set and onSubmit is never called, so the
                // caller must react to that flag.
                managerCodeRequested.value = true
            } else {
                onSubmit(phoneInput.value)
            }
            recoveryDialogOpen.value = false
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

/*
 * Builds a modal dialog that collects a one-time manager code and a new password, and hands both
 * to the caller. Each field's text is held in local state, and confirming reports both values,
 * then closes the dialog.
 */
/**
 * The dialog never validates against any server. It reports the raw strings through onConfirm and
 * leaves the result to the caller, which controls the busy state through loading.
 */
@Composable
private fun ManagerCodeDialog(
    loading: Boolean,
    onConfirm: (code: String, newPassword: String) -> Unit,
    onDismiss: () -> Unit
) {
    // Both values are remembered only while the dialog stays in composition, so reopening it
    // starts with empty fields.
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }

    // Confirm is enabled only when loading is false, the code is exactly 64 hex digits, and the
    // password has at least 12 characters; 63 hex digits keeps it disabled. Pressing it calls
    // onConfirm and then onDismiss at once, so the dialog closes without waiting for any outcome.
    AlertDialog(
        onDismissRequest = onDismiss,
        // Secure flag keeps the code and password out of screenshots and recents
        properties = DialogProperties(securePolicy = SecureFlagPolicy.SecureOn),
        containerColor = ArianaColors.Surface,
        shape = RoundedCornerShape(16.dp),
        title = { Text(stringResource(R.string.setup_manager_dialog_title), color = ArianaColors.TextPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The input filter does not restrict letters to hex. Pasting "ab cd" yields
                // "abcd", so only the confirm check enforces the hex format.
                AppTextField(
                    value = code,
                    // Whitespace is stripped and the code is capped at 64 characters
                    onValueChange = { code = it.filterNot { ch -> ch.isWhitespace() }.take(64) },
                    label = "\u06a9\u062f \u06cc\u06a9\u200c\u0628\u0627\u0631\u0645\u0635\u0631\u0641 \u0645\u062f\u06cc\u0631",
                    placeholder = "",
                    isPassword = true,
                    contentDescription = "manager_activation_code"
                )
                // The password is neither trimmed nor capped; only its length is checked.
                AppTextField(
                    value = newPassword,
                    onValueChange = { newPassword = it },
                    label = "\u0631\u0645\u0632 \u062c\u062f\u06cc\u062f",
                    placeholder = "\u062d\u062f\u0627\u0642\u0644 \u06f1\u06f2 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631",
                    isPassword = true,
                    contentDescription = "manager_activation_password"
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(code, newPassword); onDismiss() },
                enabled = !loading &&
                    code.matches(Regex("[0-9a-fA-F]{64}")) &&
                    newPassword.length >= 12,
                colors = ButtonDefaults.buttonColors(containerColor = ArianaColors.PrimaryBlue)
            ) { Text(stringResource(R.string.setup_activate)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel shares onDismiss with outside taps and back presses, so the caller cannot
                // tell them apart.
                Text(stringResource(R.string.action_cancel), color = ArianaColors.TextSecondary)
            }
        }
    )
}

/*
 * Builds the Compose content of the registration screen from state that the caller owns and passes
 * in as MutableState holders, so every edit here writes straight back to the caller. One flag
 * picks between two layouts. The manager-code step shows only a notice and a button that raises
 * managerCodeRequestedState. The form shows name, phone, password, currency and acceptance inputs,
 * and its submit button hands both callbacks and all the states to submitRegistration. Request
 * mode swaps the password field for an instruction text and hides the admin-provision link.
 */
// Content of the registration screen: either the manager-code step, or the form fields,
// the currency picker, the terms checkbox, the error and success notices and the submit controls.
@Composable
private fun registerScreenContent(isManagerCodeStep: Boolean, fieldError: String?, successMessage: String?, isLoading: Boolean, isRequestMode: Boolean, onRequest: (String, String, Currency, String) -> Unit, onCreate: (String, String, String, Currency) -> Unit, managerCodeRequestedState: MutableState<Boolean>, nameState: MutableState<String>, errorState: MutableState<String?>, phoneState: MutableState<String>, passwordState: MutableState<String>, currencyState: MutableState<Currency>, managerAcceptedState: MutableState<Boolean>, provisionHelpState: MutableState<Boolean>) {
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

// Readers and writers of the registration form's holders. A read during composition subscribes
// the content to the holder, so each write recomposes the field that shows it.
private fun nameText(state: MutableState<String>) = state.value

private fun setNameText(state: MutableState<String>, value: String) { state.value = value }

private fun phoneText(state: MutableState<String>) = state.value

private fun setPhoneText(state: MutableState<String>, value: String) { state.value = value }

private fun passwordText(state: MutableState<String>) = state.value

private fun setPasswordText(state: MutableState<String>, value: String) { state.value = value }

private fun errorText(state: MutableState<String?>) = state.value

private fun setErrorText(state: MutableState<String?>, value: String?) { state.value = value }

private fun selectedCurrency(state: MutableState<Currency>) = state.value

private fun setSelectedCurrency(state: MutableState<Currency>, value: Currency) { state.value = value }

private fun isManagerAccepted(state: MutableState<Boolean>) = state.value

private fun setManagerAccepted(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/*
 * Builds the account-registration screen as a scrolling column with a header and a bordered card,
 * with up to three dialogs that can appear over it. All form state is created here with remember
 * and passed as MutableState holders to the card content and the dialog contents. Because they
 * share these holders, an edit made in one of them is seen by the others on the next
 * recomposition. Which dialogs appear is decided on each composition from the requestMode flag, the
 * manager-code flag, the otpPhone and provisioningPhone parameters, and two local visibility flags.
 * Results leave the screen only through the callback parameters.
 */
// The RegisterScreen composable. Its parameters mean: isRequestRunning = a request is running,
// errorNotice = the error text, successNotice = the success text, otpPhone = the phone awaiting an OTP,
// provisioningPhone = the phone for the assisted-provisioning request, onRegister(fullName, phone,
// password, currency), onVerifyRegistrationOtp = verify OTP (phone, code), onResendRegistrationOtp = resend the OTP,
// onRequestProvisioning(phone, fullName, currency, notes) = assisted provisioning, onCancel = dismiss the
// prompts, requestMode = request mode, requiresManagerCode = the manager-code step only,
// onVerifyManagerCode(code, newPassword).
@Composable
fun RegisterScreen(
    isRequestRunning: Boolean,
    errorNotice: String,
    successNotice: String? = null,
    otpPhone: String? = null,
    provisioningPhone: String? = null,
    onRegister: (String, String, String, Currency) -> Unit,
    onVerifyRegistrationOtp: (String, String) -> Unit = { _, _ -> },
    onResendRegistrationOtp: (String) -> Unit = {},
    onRequestProvisioning: (String, String, Currency, String) -> Unit = { _, _, _, _ -> },
    onCancel: () -> Unit = {},
    onBack: () -> Unit,
    requestMode: Boolean = false,
    requiresManagerCode: Boolean = false,
    onVerifyManagerCode: (String, String) -> Unit = { _, _ -> }
) {
    // Form fields start empty. They survive recomposition, but plain remember is used rather than
    // a saveable variant, so they are lost when the screen leaves composition.
    val fullName = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // The currency defaults to AFN until the card or the provisioning request dialog writes another value
    // into this shared holder.
    val selectedCurrency = remember { mutableStateOf(Currency.AFN) }
    // Terms start as accepted, and the card content receives this holder so it can change it.
    val acceptedTerms = remember { mutableStateOf(true) }
    // Null means there is no status message; the card content reads and writes this holder.
    val authStatus = remember { mutableStateOf<String?>(null) }
    // This is keyed on otpPhone, so a different phone resets the typed code to
    // empty.
    val otpInput = remember(otpPhone) { mutableStateOf("") }
    // This is keyed on provisioningPhone. It starts true when a phone is passed and false for null, and
    // it is recomputed whenever the phone changes, which discards any earlier dismissal.
    val showProvisioningRequest = remember(provisioningPhone) { mutableStateOf(provisioningPhone != null) }
    val provisioningNote = remember { mutableStateOf("") }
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
                registerScreenContent(
                    requiresManagerCode,
                    errorNotice,
                    successNotice,
                    isRequestRunning,
                    requestMode,
                    onRequestProvisioning,
                    onRegister,
                    showManagerCodeDialog,
                    fullName,
                    authStatus,
                    phone,
                    password,
                    selectedCurrency,
                    acceptedTerms,
                    showProvisioningRequest
                )
            }
        }
    }

    if (requiresManagerCode && showManagerCodeDialog.value) {
        // Closing the dialog only clears the local flag; any verification goes through
        // onVerifyManagerCode.
        ManagerCodeDialog(
            isRequestRunning,
            onVerifyManagerCode,
            { showManagerCodeDialog.value = false }
        )
    }

    // Visibility here depends only on parameters and has no local flag. Dismissing therefore just
    // calls onCancel, and the dialog remains until the caller clears otpPhone or turns on
    // requestMode or the manager-code requirement.
    if (!requestMode && !requiresManagerCode && otpPhone != null) {
        AlertDialog(
            onDismissRequest = onCancel,
            confirmButton = { VerifyOtpButton(onVerifyRegistrationOtp, otpPhone, otpInput, isRequestRunning) },
            dismissButton = { TextButtonContent(onCancel) },
            title = { Text("پیام") },
            text = { OtpSentContent(otpPhone, otpInput, onResendRegistrationOtp) },
            shape = RoundedCornerShape(16.dp),
            containerColor = ArianaColors.Surface
        )
    }

    // This dialog and the OTP dialog show together when requestMode is off, requiresManagerCode is
    // false, and both otpPhone and provisioningPhone are non-null.
    if (!requestMode && showProvisioningRequest.value) {
        // Falls back to the entered value when no phone was passed in
        val displayPhone = if (provisioningPhone == null) phone.value else provisioningPhone
        // Example: with provisioningPhone null and phone holding 0700, displayPhone becomes 0700 for both
        // the confirm button and the text. The dismiss handler is remembered against the flag
        // holder and onCancel, so the same lambda instance is reused across recompositions. The
        // buttons get the same holder, which gives them access to the dialog's visibility.
        AlertDialog(
            onDismissRequest = remember(showProvisioningRequest, onCancel) { { dismissOtpStep(onCancel, showProvisioningRequest) } },
            confirmButton = { ProvisioningRequestConfirm(onRequestProvisioning, showProvisioningRequest, displayPhone, isRequestRunning, fullName, selectedCurrency, provisioningNote) },
            dismissButton = { ProvisioningRequestDismiss(onCancel, showProvisioningRequest) },
            title = { Text("درخواست تایید مدیر") },
            text = { ProvisioningRequestText(displayPhone, phone, selectedCurrency, provisioningNote) },
            shape = RoundedCornerShape(16.dp),
            containerColor = ArianaColors.Surface
        )
    }
}

/*
 * Builds the registration flow's submit step and one-time-code widgets, all driven by MutableState
 * holders that the caller owns and passes in, so these functions only read and write that shared
 * state and report through callbacks. A submit first requires accepted terms, then either
 * sends the assisted-provisioning request or registers; the code section, verify button and
 * dismiss helper then read and reset the same holders.
 */
// The registration screen's submit handling, the one-time-code section and its
// resend and verify controls.
private fun submitRegistration(
    isRequestMode: Boolean,
    onRequest: (phone: String, fullName: String, defaultCurrency: Currency, notes: String) -> Unit,
    onCreate: (fullName: String, phone: String, password: String, defaultCurrency: Currency) -> Unit,
    managerAcceptedState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    currencyState: MutableState<Currency>,
    passwordState: MutableState<String>
) {
    // Terms are checked before anything else, so an unaccepted box blocks both paths and leaves
    // any earlier message replaced.
    if (!managerAcceptedState.value) {
        errorState.value = "لطفاً قوانین استفاده را تایید کنید."
        return
    }
    // In request mode, the name must have at least two characters after trimming (" A " gives
    // 1 and fails) and the phone must be non-blank; onRequest then receives an empty string as
    // the notes. Otherwise onCreate runs with no local checks.
    if (isRequestMode) {
        if (nameState.value.trim().length >= 2 && phoneState.value.isNotBlank()) {
            // Clearing the message before the callback keeps a stale error from showing after a
            // valid submit.
            errorState.value = null
            onRequest(phoneState.value, nameState.value, currencyState.value, "")
        } else {
            errorState.value = "نام کامل و شماره موبایل را وارد کنید."
        }
    } else {
        onCreate(nameState.value, phoneState.value, passwordState.value, currencyState.value)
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

/*
 * The assisted-provisioning request dialog's parts, shown by RegisterScreen when SMS verification
 * is unavailable or the user asks for a manager's confirmation. The text explains the request and
 * shows the phone and currency (or a phone field when no phone is known) and an optional note; the
 * confirm button sends the request and the back button closes the dialog. Confirming or going back
 * clears the dialog flag before the matching callback runs.
 */

/**
 * Sends the shown phone, the typed name and note and the chosen currency to onSubmit. The confirm
 * button is enabled only when busy is false and phone is not blank.
 */
@Composable
private fun ProvisioningRequestConfirm(
    onSubmit: (phone: String, customerName: String, requestedCurrency: Currency, adminNote: String) -> Unit,
    submitting: MutableState<Boolean>,
    phone: String,
    busy: Boolean,
    customerName: MutableState<String>,
    currency: MutableState<Currency>,
    adminNote: MutableState<String>
) {
    Button(
        onClick = {
            submitting.value = false
            onSubmit(
                phone,
                customerName.value,
                currency.value,
                adminNote.value
            )
        },
        enabled = !busy && !phone.isBlank(),
        colors = ButtonDefaults.buttonColors(containerColor = ArianaColors.PrimaryBlue)
    ) { Text("ارسال درخواست تایید", color = Color.White) }
}

@Composable
private fun ProvisioningRequestDismiss(onBack: () -> Unit, submitting: MutableState<Boolean>) {
    TextButton(
        onClick = {
            submitting.value = false
            onBack()
        }
    ) { Text("بازگشت") }
}

@Composable
private fun ProvisioningRequestText(
    phone: String,
    phoneInput: MutableState<String>,
    currency: MutableState<Currency>,
    adminNote: MutableState<String>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "در صورت غیرفعال بودن سرویس پیامک، مدیر سیستم پس از تایید هویت حساب شما را به صورت امن و با همین واحد پولی فعال می\u200cسازد.",
            style = ArianaTypography.Secondary
        )
        // With no phone known when the dialog opens, a phone field is offered (it stays while the
        // number is typed). With one, the number and currency are shown read-only.
        val askPhone = remember { phone.isBlank() }
        if (askPhone) {
            AppTextField(
                phoneInput.value,
                { phoneInput.value = it },
                "شماره موبایل",
                "0700123456",
                keyboardType = KeyboardType.Phone
            )
        } else {
            Text(
                "شماره موبایل: $phone • ارز: ${currency.value.persianName}",
                style = ArianaTypography.BodyMedium.copy(color = ArianaColors.PrimaryDarkBlue)
            )
        }
        // An optional free-text note. It is sent as typed, and may be empty.
        AppTextField(
            adminNote.value,
            { adminNote.value = it },
            "توضیحات یا روش تماس (اختیاری)",
            "مثال: تماس تلفنی یا مراجعه به دفتر کابل"
        )
    }
}

/*
 * Shows a full-screen step where the user picks an account currency and confirms it. The choice is
 * kept as a currency code and turned back into a Currency entry on every recomposition. The
 * selector writes that code, and the button passes the resolved Currency to the caller's callback.
 * Loading and error state come from the caller, so the screen holds no state beyond the pending
 * choice.
 */
// Currency selection screen, which lets the user pick a currency and confirm it.

@Composable
fun CurrencySelectionScreen(
    user: UserProfile,
    isLoading: Boolean,
    error: String?,
    onConfirmCurrency: (Currency) -> Unit,
) {
    // The code string is stored instead of the enum value so it survives configuration changes
    // through rememberSaveable. Keying on user.id resets the choice to null when a different user
    // is passed in.
    var selectedCode by rememberSaveable(user.id) { mutableStateOf<String?>(null) }
    // A code that matches no entry, including the initial null, resolves to null and keeps the
    // confirm button disabled.
    val currency = Currency.entries.firstOrNull { it.code == selectedCode }
    // SpaceBetween keeps the button at the bottom while the header and selector stay at the top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ArianaColors.Background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(20.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Column {
            Spacer(Modifier.height(16.dp))
            ArianaLogoMark(size = 44.dp)
            Spacer(Modifier.height(16.dp))
            Text("واحد پولی حساب خود را انتخاب کنید", style = ArianaTypography.DisplayHero.copy(fontSize = 23.sp))
            Spacer(Modifier.height(6.dp))
            Text(
                "پس از انتخاب، تمام موجودی، قیمت‌ها، شارژ حساب و سفارشات شما به همین واحد پولی نمایش داده و محاسبه می‌شوند.",
                style = ArianaTypography.Body.copy(color = ArianaColors.TextSecondary),
            )
            Spacer(Modifier.height(22.dp))
            CurrencySelector(currency, { selectedCode = it.code })
            // The error block and its spacer appear only for non-null, non-blank text.
            if (!error.isNullOrBlank()) {
                Spacer(Modifier.height(12.dp))
                ErrorState(error)
            }
        }
        // The button is enabled only once a currency resolves, and the let in onClick skips the
        // callback if currency is null.
        PrimaryButton(
            text = "تأیید و ادامه",
            onClick = { currency?.let(onConfirmCurrency) },
            enabled = currency != null,
            isLoading = isLoading,
            testTag = "confirm_currency_button",
        )
    }
}
