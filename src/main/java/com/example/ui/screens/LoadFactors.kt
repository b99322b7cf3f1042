/*
 * Replaces the factor list state with the rotation's verified factors, so the screen shows the
 * current set.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.AdminTotpRotation
import com.example.data.remote.RotationFactor

private suspend fun loadFactors(rotation: AdminTotpRotation, factors: MutableState<List<RotationFactor>>) {
    factors.value = rotation.verifiedFactors()
}
