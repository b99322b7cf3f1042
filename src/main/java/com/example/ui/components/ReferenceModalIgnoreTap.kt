/*
 * Runs tap detection with an empty handler; the call suspends while this pointer input stays
 * active.
 */
package com.example.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// Takes taps without acting on them.
private suspend fun PointerInputScope.ignoreTap() {
    detectTapGestures { }
}
