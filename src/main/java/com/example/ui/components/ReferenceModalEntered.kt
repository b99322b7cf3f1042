/*
 * Sets the caller's shared Boolean state to true, recomposing its readers.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

private suspend fun enterReferenceModal(entered: MutableState<Boolean>) {
    entered.value = true
}
