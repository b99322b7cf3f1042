/*
 * Wraps dismiss in a no-argument lambda so a close handler can run it with the screen's state
 * holders captured.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AdminTotpRotation
import com.example.data.remote.PendingRotationFactor
import com.example.data.remote.RotationFactor
import kotlinx.coroutines.CoroutineScope

/**
 * Calling this runs nothing itself; dismiss runs each time the returned lambda is invoked, with
 * the same holders.
 */
private fun dismissAction(
    onClose: () -> Unit,
    busy: MutableState<Boolean>,
    selected: MutableState<RotationFactor?>,
    pending: MutableState<PendingRotationFactor?>,
    code: MutableState<String>,
    rotation: AdminTotpRotation,
    scope: CoroutineScope,
    error: MutableState<String?>
): () -> Unit = { dismiss(onClose, busy, selected, pending, code, rotation, scope, error) }
