/*
 * Pairs an id with a setup key; as a plain class it compares by identity.
 */
package com.example.data.remote

class PendingRotationFactor(
    val id: String,
    val setupKey: String,
)
