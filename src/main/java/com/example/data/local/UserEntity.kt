/*
 * Holds a user row with role and currency kept as raw strings, and turns it into a UserProfile
 * with typed role and currency values.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.domain.model.Currency
import com.example.domain.model.UserProfile
import com.example.domain.model.UserRole

@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey val id: String,
    val fullName: String,
    val phone: String,
    val email: String,
    val passwordHash: String,
    val role: String,
    val currency: String,
    val isActive: Boolean,
    val avatarUrl: String?,
    val createdAtEpochMs: Long
) {
    /**
     * passwordHash is not copied, so the profile never carries it; role and currency are resolved
     * through UserRole.fromDb and Currency.fromCode.
     */
    fun toDomain(): UserProfile = UserProfile(
        id = id,
        fullName = fullName,
        phone = phone,
        email = email,
        role = UserRole.fromDb(role),
        currency = Currency.fromCode(currency),
        isActive = isActive,
        avatarUrl = avatarUrl,
        createdAtEpochMs = createdAtEpochMs
    )
}
