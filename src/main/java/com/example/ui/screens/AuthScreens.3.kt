/*
 * Renders a Compose login form whose text and flag values live in MutableState holders owned by
 * the caller. Each field edit goes through a setter on its holder and then calls onInputChanged.
 * The recovery link only sets resetRequested to true and leaves the response to whoever observes
 * it. The submit button reads both current values when it is clicked and passes them to onSubmit,
 * while loading, error and success arrive as plain read-only inputs.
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
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.ui.components.AppTextField
import com.example.ui.components.ErrorState
import com.example.ui.components.PrimaryButton
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

/**
 * Reading .value during composition subscribes this composable to the holder, so it recomposes
 * when a setter or the caller changes the value.
 */
private fun identifierValue(state: MutableState<String>) = state.value

private fun passwordValue(state: MutableState<String>) = state.value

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
