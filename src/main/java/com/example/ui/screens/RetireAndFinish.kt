/*
 * Retires the previous factor using a verified replacement proof, then marks the flow finished.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AdminTotpRotation

private suspend fun retireAndFinish(rotation: AdminTotpRotation, replacement: AdminTotpRotation.VerifiedReplacement, finished: MutableState<Boolean>) {
    rotation.retirePrevious(replacement)
    // Reached only after retirePrevious returns, so a thrown exception leaves finished unchanged.
    finished.value = true
}
