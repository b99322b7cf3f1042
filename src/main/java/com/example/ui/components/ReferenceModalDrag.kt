/*
 * Tracks a downward vertical drag offset in shared float state, then dismisses if the drag ended
 * far enough down, else resets it.
 */
package com.example.ui.components

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast

private suspend fun PointerInputScope.dragToDismiss(
    onDismiss: () -> Unit,
    drag: MutableFloatState,
) {
    // A cancelled drag also snaps back to zero without dismissing.
    detectVerticalDragGestures(
        // Dismiss once dragged down past 70dp, otherwise snap back.
        onDragEnd = {
            if (drag.floatValue > 70.dp.toPx()) onDismiss() else drag.floatValue = 0f
        },
        onDragCancel = { drag.floatValue = 0f },
    ) { change: PointerInputChange, amount ->
        change.consume()
        // Upward movement clamps at zero, so 30px followed by -50px gives 0, never a negative
        // offset.
        drag.floatValue = (drag.floatValue + amount).coerceAtLeast(0f)
    }
}
