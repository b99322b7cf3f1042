/*
 * Adds a registration submit section to a lazy list; a click compares the password pair in the
 * shared form list and then either writes a mismatch message into the error state or marks loading
 * busy and launches the submission coroutine in the given scope.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun LazyListScope.submitButtons(
    scope: CoroutineScope,
    onCancel: () -> Unit,
    errorState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    formState: SnapshotStateList<String>
) {
    item {
        Text("رمز عبور حداقل ۱۲ نویسه باشد.")
        Text(passwordError(errorState))

        // The button stays disabled while isBusy reports the loading state as busy, which blocks
        // repeat submissions.
        Button(
            onClick = { onSubmitClick(formState, scope, errorState, loadingState) },
            enabled = !isBusy(loadingState)
        ) {
            Text("ارسال درخواست ثبت‌نام")
        }

        TextButton(onClick = onCancel) {
            Text("بازگشت")
        }
    }
}

// Entries 4 and 5 of the form hold the password and its confirmation.
private fun onSubmitClick(
    formState: SnapshotStateList<String>,
    scope: CoroutineScope,
    errorState: MutableState<String>,
    loadingState: MutableState<Boolean>
) {
    // The list needs at least six entries, or this index access throws.
    if (formState[4] != formState[5]) {
        setPasswordError(errorState, "رمزها یکسان نیستند.")
    } else {
        // Busy is set before launching, so the button disables at once.
        setBusy(loadingState, true)
        scope.launch(block = submitCoroutine(formState, errorState, loadingState))
    }
}
