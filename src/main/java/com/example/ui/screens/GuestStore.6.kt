/*
 * Builds the direct customer creation screen from state that the caller owns and passes in as
 * MutableState holders. Every read and write goes through small accessors that only wrap `.value`,
 * so writing to any holder recomposes the parts that read it. Until the created-code state becomes
 * non-empty, the screen shows three text fields, one button per currency, a confirmation checkbox
 * and a status line. Any edit or currency change clears the checkbox flag, so the confirmation
 * always follows the latest input. After that, only the code is shown, in selectable text.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.domain.model.Currency

// This file shows part 11 of 12 of the GuestStore.kt top-level declarations. It holds the
// small state accessors and updaters used by the direct customer creation screen, and the
// composable body that lays out its text fields, currency buttons, checkbox and messages.
// Members used here but declared in other parts of the file:
//   private fun setFirstField(state: MutableState<String>, s: String)
//   private fun setSecondField(state: MutableState<String>, s: String)
//   fun setThirdField(state: MutableState<String>, s: String)
//   private fun setSelectedCurrency(state: MutableState<String>, s: String)
//   @Composable private fun RowScope.currencyButtonLabel(currency: Currency, state: MutableState<String>)
//   firstFieldLabel(), secondFieldLabel(), thirdFieldLabel(): the text field labels
@Composable
internal fun directCustomerCreation(
    createdCodeState: MutableState<String>,
    firstFieldState: MutableState<String>,
    flagState: MutableState<Boolean>,
    secondFieldState: MutableState<String>,
    thirdFieldState: MutableState<String>,
    currencyState: MutableState<String>,
    statusState: MutableState<String>
)
{
    // The scroll modifier lets the whole form scroll when the fields and the currency row are
    // taller than the screen.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Input form, shown until an account code has been created
        if(getCreatedCode(createdCodeState).isEmpty()){
            // The remembered lambda stays the same across recompositions. It stores the typed
            // value and clears the confirmation flag, so the operator must tick the checkbox again
            // after changing this field.
            OutlinedTextField(value = getFirstField(firstFieldState), onValueChange = remember { { value: String -> setFirstField(firstFieldState, value); setChecked(flagState, false) } }, label = firstFieldLabel())
            OutlinedTextField(value = getSecondField(secondFieldState), onValueChange = remember { { value: String -> setSecondField(secondFieldState, value); setChecked(flagState, false) } }, label = secondFieldLabel())
            OutlinedTextField(value = getThirdField(thirdFieldState), onValueChange = remember { { value: String -> setThirdField(thirdFieldState, value); setChecked(flagState, false) } }, label = thirdFieldLabel())
            // Currency Selection
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // There is one button per Currency entry, in declaration order. A click stores
                // that currency's code in currencyState and clears the flag. Keying remember by
                // the ordinal gives each button its own cached lambda.
                Currency.values().forEach { currency ->
                    TextButton(onClick = remember(currency.ordinal) { { setSelectedCurrency(currencyState, currency.code); setChecked(flagState, false) } }) {
                        currencyButtonLabel(currency, currencyState)
                    }
                }
            }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                val isChecked = isChecked(flagState)
                // The checkbox is the only control here that can set the flag to true. It writes
                // whatever value the checkbox reports.
                Checkbox(checked = isChecked, onCheckedChange = remember { { value: Boolean -> setChecked(flagState, value) } })
                // The Persian label states that the operator checked the identity and ownership of
                // this number.
                androidx.compose.material3.Text("هویت و مالکیت این شماره را بررسی کردم.")
            }
            // The status line is drawn even when its state holds an empty string.
            androidx.compose.material3.Text(text = getStatusMessage(statusState))
        }else{
            // The message tells the operator to give the private code only to the customer, who
            // must set a password within 15 minutes.
            androidx.compose.material3.Text(text = "حساب ایجاد شد. این کد خصوصی را فقط به مشتری بدهید تا ظرف ۱۵ دقیقه رمز خود را تعیین کند.")
            // SelectionContainer lets the operator select and copy the displayed code.
            SelectionContainer {
                androidx.compose.material3.Text(text = getCreatedCode(createdCodeState))
            }
        }
    }
}


private fun isShown(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun setShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setToggleOne(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun getFirstField(state: MutableState<String>): String {
    return state.value
}

internal fun getSecondField(state: MutableState<String>): String {
    return state.value
}

internal fun getThirdField(state: MutableState<String>): String {
    return state.value
}

internal fun getSelectedCurrency(state: MutableState<String>): String {
    return state.value
}

private fun isChecked(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The empty string means no account has been created yet. The branch at the top of the screen
 * switches views on exactly this value.
 */
private fun getCreatedCode(state: MutableState<String>): String {
    return state.value
}

private fun getStatusMessage(state: MutableState<String>): String {
    return state.value
}
