/*
 * Renders one payment method as a card with its name, currency, a status label and the account
 * holder and number. For a method that is not archived, it also shows two buttons that stage the
 * method for editing or archiving. The buttons only write into the MutableState holders passed in,
 * and whoever owns editState and archiveState acts on the non-null value. The busy flag and online
 * status gate both buttons.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.remote.PaymentMethodDto
import com.example.ui.ArianaAppUiState
import com.example.ui.theme.ArianaTypography

/**
 * Keeps references to shared state holders rather than copies, so invoke reads current values
 * during composition and recomposes when they change.
 */
internal class PaymentMethodItemContent(
    private val method: PaymentMethodDto,
    private val state: ArianaAppUiState,
    private val busyState: MutableState<Boolean>,
    private val failureState: MutableState<String?>,
    private val editState: MutableState<PaymentMethodDto?>,
    private val archiveState: MutableState<PaymentMethodDto?>,
) {
    @Composable operator fun invoke() {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(method.name, style = ArianaTypography.CardTitle)
            // An archived timestamp takes precedence over isActive, so an archived method shows
            // the archived label even when isActive is still true.
            Text(
                "${method.currency} • ${if (method.archivedAt != null) "بایگانی\u200cشده" else if (method.isActive) "فعال" else "غیرفعال"}",
                style = ArianaTypography.Secondary,
            )
            Text("${method.accountHolder} • ${method.accountNumber}", style = ArianaTypography.BodyMedium)
            // Archived methods get no buttons, so they cannot be staged for editing or archiving
            // again.
            if (method.archivedAt == null) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    TextButton(
                        onClick = remember(method) { { failureState.value = null; editState.value = method } },
                        enabled = state.isOnline && !busyState.value,
                    ) { Text("ویرایش▶️") }
                    TextButton(
                        onClick = remember(method) { { failureState.value = null; archiveState.value = method } },
                        enabled = state.isOnline && !busyState.value,
                    ) { Text("بایگانی🔒") }
                }
            }
        }
    }
}
