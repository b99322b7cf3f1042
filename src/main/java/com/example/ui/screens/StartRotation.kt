/*
 * Starts rotating the chosen factor by id and keeps the returned pending factor in state for the
 * later code check.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AdminTotpRotation
import com.example.data.remote.PendingRotationFactor
import com.example.data.remote.RotationFactor

private suspend fun startRotation(rotation: AdminTotpRotation, item: RotationFactor, pending: MutableState<PendingRotationFactor?>) {
    pending.value = rotation.start(item.id)
}
