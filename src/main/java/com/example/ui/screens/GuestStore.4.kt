package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.json.JSONObject

// Registration review screen: a list of pending registrations and a dialog
// for approving or rejecting the selected one.
@Composable
fun RegistrationReview() {
    DirectCustomerCreation()
    // The scope is tied to this composition and is handed to every helper below, so their
    // coroutines are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Holds the fetched registrations as raw JSONObjects; it starts empty, so no rows appear until
    // loadReviews calls its setter.
    var reviews by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var status by remember { mutableStateOf("") }
    // Any non-null value shows the dialog below; null hides it.
    var selected by remember { mutableStateOf<JSONObject?>(null) }
    var note by remember { mutableStateOf("") }
    // Together with editedChecked, this form state is passed as current values into both the
    // confirm and the reject helpers.
    var editedText by remember { mutableStateOf("") }
    var editedChecked by remember { mutableStateOf(false) }

    Column {
        // The helper gets setter lambdas instead of the state itself, so it can replace the list
        // and status text whenever it finishes.
        TextButton(onClick = { loadReviews(scope, { reviews = it }, { status = it }) }) {
            Text("بارگذاری / بروزرسانی")
        }
        Text(status)
        // Tapping a row gives selectReview setters for the note, both form fields, the selection
        // and the status, so it can fill the dialog.
        reviews.forEach { review ->
            TextButton(onClick = { selectReview(scope, review, { note = it }, { editedText = it }, { editedChecked = it }, { selected = it }, { status = it }) }) {
                // getString throws JSONException when a key is absent, so every loaded object must
                // carry both name and phone.
                Text("${review.getString("name")} · ${review.getString("phone")}")
            }
        }
    }

    selected?.let { item ->
        AlertDialog(
            onDismissRequest = { selected = null; note = "" },
      confirmButton = { reviewDialogConfirm(item, scope, editedChecked, editedText, { selected = null }, { note = "" }, { status = it }, { reviews = it }) },
            dismissButton = {
                TextButton(onClick = { reviewDecision(scope, item, editedChecked, editedText, { selected = null }, { note = "" }, { status = it }, { reviews = it }, "reject") }) {
                    Text("رد ثبت‌نام")
                }
            },
            title = { Text(item.getString("name")) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // note is read-only here; only selectReview's setter fills it.
                    Text("شماره تذکره: $note")
                    OutlinedTextField(value = editedText, onValueChange = { editedText = it }, label = { Text("متن اصلاح‌شده تذکره") })
                    Row(verticalAlignment = Alignment.Top) {
                        Checkbox(checked = editedChecked, onCheckedChange = { editedChecked = it })
                        Text("هویت و مالکیت شماره را بررسی کردم.")
                    }
                }
            }
        )
    }
}
