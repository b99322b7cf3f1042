/*
 * Holds one-line setters that each write a single value into a Compose state holder, plus the
 * currency label and the Save and Cancel buttons of a direct customer creation dialog. Clicking
 * Save calls setDirectCustomerCreationSubmitting with true and then launches
 * runDirectCustomerCreation in the given coroutine scope, handing it the form's state holders.
 * Clicking Cancel hides the dialog. Both buttons are disabled while the submitting check returns
 * true.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.domain.model.Currency
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Replaces the whole list instead of changing it in place, so Compose code that reads this state
 * sees a new value and recomposes.
 */
private fun setGuestStoreList(state: MutableState<List<JSONObject>>, list: List<JSONObject>) { state.value = list }

internal fun setGuestStoreText(state: MutableState<String>, s: String) { state.value = s }

/**
 * Writes through intValue, the primitive accessor of MutableIntState, so the Int is stored without
 * boxing.
 */
private fun setGuestStoreIndex(state: MutableIntState, i: Int) { state.intValue = i }

private fun setGuestStoreCurrency(state: MutableState<Currency>, currency: Currency) { state.value = currency }

internal fun setCustomerApplicationText(state: MutableState<String>, s: String) { state.value = s }

private fun setRegistrationReviewList(state: MutableState<List<JSONObject>>, list: List<JSONObject>) { state.value = list }

internal fun setRegistrationReviewText(state: MutableState<String>, s: String) { state.value = s }

internal fun setRegistrationReviewObject(state: MutableState<JSONObject?>, obj: JSONObject?) { state.value = obj }

internal fun setRegistrationReviewValue(state: MutableState<String>, s: String) { state.value = s }

internal fun setRegistrationReviewCode(state: MutableState<String?>, s: String?) { state.value = s }

private fun setLegacyPhoneRecoveryText(state: MutableState<String>, s: String) { state.value = s }

internal fun setLegacyPhoneRecoveryValue(state: MutableState<String?>, s: String?) { state.value = s }

private fun setDirectCustomerCreationFirstName(state: MutableState<String>, s: String) { state.value = s }

private fun setDirectCustomerCreationLastName(state: MutableState<String>, s: String) { state.value = s }

internal fun setDirectCustomerCreationPhone(state: MutableState<String>, s: String) { state.value = s }

private fun setDirectCustomerCreationSelectedCurrency(state: MutableState<String>, s: String) { state.value = s }

internal fun setDirectCustomerCreationReferralCode(state: MutableState<String>, s: String) { state.value = s }

internal fun setDirectCustomerCreationCustomerId(state: MutableState<String>, s: String) { state.value = s }

// Marks the currently selected currency with a check mark.
@Composable
private fun RowScope.directCustomerCreationCurrencyLabel(currency: Currency, selectedCurrencyCode: MutableState<String>) {
    // Example: if the selected code reads "EUR", the EUR row shows the check mark before "EUR",
    // while the USD row shows plain "USD".
    Text(if (directCustomerCreationSelectedCurrency(selectedCurrencyCode) == currency.code) "\u2713 ${currency.code}" else currency.code)
}

@Composable
private fun directCustomerCreationSubmitButton(
    scope: CoroutineScope,
    submitRequested: MutableState<Boolean>,
    submitting: MutableState<Boolean>,
    referralCode: MutableState<String>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    phone: MutableState<String>,
    email: MutableState<String>,
    customerId: MutableState<String>,
) {
    // Enabled only when the submit-requested check holds, no submission is running and the
    // referral code text is empty. For example, a referral code of "A1" keeps the button disabled.
    TextButton(
        onClick = remember(scope) {
            {
                directCustomerCreationSubmit(
                    scope,
                    submitting,
                    firstName,
                    lastName,
                    phone,
                    email,
                    referralCode,
                    customerId,
                )
            }
        },
        enabled = directCustomerCreationSubmitRequested(submitRequested) &&
                !directCustomerCreationSubmitting(submitting) &&
                directCustomerCreationReferralCode(referralCode).isEmpty(),
    ) { Text("Save customer") }
}

private fun directCustomerCreationSubmit(
    scope: CoroutineScope,
    submitting: MutableState<Boolean>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    phone: MutableState<String>,
    email: MutableState<String>,
    referralCode: MutableState<String>,
    customerId: MutableState<String>,
) {
    // The flag is written synchronously in the click handler, before the coroutine starts, so the
    // next composition already sees a submission in progress.
    setDirectCustomerCreationSubmitting(submitting, true)
    scope.launch {
        // The state holders themselves are passed, not their current values, so the coroutine can
        // read the values present when it runs and write results back into them.
        runDirectCustomerCreation(firstName, lastName, phone, email, referralCode, customerId, submitting)
    }
}

@Composable
private fun directCustomerCreationCancelButton(
    submitting: MutableState<Boolean>,
    dialogVisible: MutableState<Boolean>,
) {
    TextButton(
        onClick = remember { { setDirectCustomerCreationDialogVisible(dialogVisible, false) } },
        enabled = !directCustomerCreationSubmitting(submitting),
    ) { Text("Cancel") }
}
