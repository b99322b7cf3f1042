/*
 * Immutable user profile combining contact details, role, currency and creation time; of its
 * fields, only avatarUrl may be null.
 */
package com.example.domain.model

data class UserProfile(
    val id: String,
    val fullName: String,
    val phone: String,
    val email: String,
    val role: UserRole,
    val currency: Currency,
    val isActive: Boolean,
    val avatarUrl: String? = null,
    /** Wall-clock ms when the profile row was created. */
    val createdAtEpochMs: Long,
)
