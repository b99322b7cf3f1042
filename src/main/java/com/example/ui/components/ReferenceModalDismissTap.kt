/*
 * Calls the dismiss callback on every tap; suspends while this pointer input stays active.
 */
package com.example.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.awaitDismissTap(onDismiss: () -> Unit) {
    detectTapGestures { onDismiss() }
}
