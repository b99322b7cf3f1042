/*
 * Checks the entered code for the fresh factor against the old one and stores the resulting proof
 * in state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AdminTotpRotation
import com.example.data.remote.PendingRotationFactor
import com.example.data.remote.RotationFactor

private suspend fun verifyReplacement(
    rotation: AdminTotpRotation,
    old: RotationFactor,
    fresh: PendingRotationFactor,
    enteredCode: String,
    proof: MutableState<AdminTotpRotation.VerifiedReplacement?>,
    pending: MutableState<PendingRotationFactor?>
) {
    proof.value = rotation.verifyReplacement(old.id, fresh.id, enteredCode)
    // Pending is cleared only after verification returns, so a thrown exception keeps the fresh
    // factor for another attempt.
    pending.value = null
}
