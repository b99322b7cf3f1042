/*
 * Immutable id, label and verified flag; data class equality compares all three.
 */
package com.example.data.remote

data class RotationFactor(
    val id: String,
    val label: String,
    val verified: Boolean,
)
