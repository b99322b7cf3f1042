package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.domain.model.Currency
import org.json.JSONObject

/**
 * Shows a button that resets the selection, then a heading taken from the JSONObject in list whose
 * "id" string equals the selected value.
 */
@Composable
private fun LazyItemScope.SelectedTitle(list: List<JSONObject>, state: MutableState<String?>) {
    // Clears the current selection.
    TextButton({ state.value = null }) { Text("بازگشت") }
    // If nothing matches, the heading falls back to the fixed text. That includes an empty list,
    // or a null selection, since optString gives a string and never equals null. A matched object
    // without "title" gives an empty heading.
    Text(list.firstOrNull { it.optString("id") == state.value }?.optString("title") ?: "بسته‌ها", style = MaterialTheme.typography.titleLarge)
}

/**
 * Replacing the value makes every composable that reads state recompose.
 */
private fun selectCurrency(currency: Currency, state: MutableState<Currency>) {
    state.value = currency
}

@Composable
private fun RowScope.CurrencyLabel(currency: Currency, state: MutableState<Currency>) {
    // The currency equal to state.value gets a check-mark prefix; every other currency shows only
    // its code.
    Text(if (currency == state.value) "✓ ${currency.code}" else currency.code)
}

@Composable
fun CurrencyButton(state: MutableState<Boolean>, function: (Any?) -> Unit) {
    // The flag is cleared before the callback runs, and the callback always receives null.
    TextButton({
        state.value = false
        function.invoke(null)
    }) { Text("انصراف") }
}

@Composable
fun CloseButton(state: MutableState<Boolean>) {
    // Unlike CurrencyButton, this only clears the flag and runs no callback.
    TextButton({ state.value = false }) { Text("بستن") }
}

@Composable
fun CustomerApplication(back: () -> Unit) {
    // فیلدهای فرم ثبت‌نام مشتری.
    val list = listOf("نام و تخلص", "شماره موبایل", "شماره تذکره", "ولایت (اختیاری)", "رمز عبور", "تأیید رمز عبور")
    // Holds one entry per label in list, at the same index, in a snapshot list so each edit
    // recomposes its field.
    val list1 = remember { mutableStateListOf("", "", "", "", "", "") }
    val coroutineScope = rememberCoroutineScope()
    // This flag, state1, list1 and the coroutine scope are all handed to customerApplicationItem
    // at the end of the column.
    val state = remember { mutableStateOf(false) }
    val state1 = remember { mutableStateOf("") }

    LazyColumn(Modifier.fillMaxSize().safeDrawingPadding(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("ثبت‌نام مشتری", style = MaterialTheme.typography.headlineLarge) }
        // The count 6 must match the sizes of list and list1; a larger count would index past
        // both.
        items(6) { i ->
            // The last two fields hold the password and its confirmation.
            OutlinedTextField(
                list1[i],
                { list1[i] = it },
                Modifier.fillMaxWidth(),
                label = { Text(list[i]) },
                visualTransformation = if (i >= 4) PasswordVisualTransformation() else VisualTransformation.None,
                singleLine = true
            )
        }
        // Here this is the LazyItemScope of that single item.
        item { customerApplicationItem(coroutineScope, back, state1, state, list1, this) }
    }
}

private fun tabIsActive(state: MutableState<Boolean>) = state.value

fun writeFlag(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

private fun readText(state: MutableState<String>) = state.value
