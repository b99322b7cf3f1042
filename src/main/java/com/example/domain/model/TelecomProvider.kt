/*
 * Immutable value holding a telecom provider's code, names, a brand colour stored as a Long, and
 * its active flag.
 */
package com.example.domain.model

data class TelecomProvider(
    val id: String,
    val code: String,
    val name: String,
    val persianName: String,
    val brandColorHex: Long,
    val isActive: Boolean,
)
