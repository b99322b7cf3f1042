/*
 * Holds a telecom provider row and copies it unchanged into the domain TelecomProvider.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.domain.model.TelecomProvider

@Entity(tableName = "providers")
data class TelecomProviderEntity(
    @PrimaryKey val id: String,
    val code: String,
    val name: String,
    val persianName: String,
    val brandColorHex: Long,
    val isActive: Boolean
) {
    /**
     * Positional arguments must follow TelecomProvider's parameter order.
     */
    fun toDomain() = TelecomProvider(id, code, name, persianName, brandColorHex, isActive)
}
