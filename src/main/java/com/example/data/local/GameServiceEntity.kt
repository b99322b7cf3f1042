/*
 * Stores a game service as a Room row in "games" and converts it to the domain GameService
 * when read. The row carries categoryId as a plain string, and this entity declares no foreign key
 * for it.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.domain.model.GameService
import com.example.domain.model.ServiceType

@Entity(tableName = "games")
data class GameServiceEntity(
    @PrimaryKey val id: String,
    val categoryId: String,
    val name: String,
    val subtitle: String,
    val description: String,
    val imageKey: String,
    val badgeText: String,
    val serviceType: String,
    val requiresPlayerId: Boolean,
    val isPopular: Boolean,
    val isActive: Boolean,
) {
    /**
     * Every field is copied as stored except serviceType, whose string is parsed by
     * ServiceType.fromDb. The three boolean flags pass through unchanged.
     */
    fun toDomain(): GameService = GameService(
        id = id,
        categoryId = categoryId,
        name = name,
        subtitle = subtitle,
        description = description,
        imageKey = imageKey,
        badgeText = badgeText,
        serviceType = ServiceType.fromDb(serviceType),
        requiresPlayerId = requiresPlayerId,
        isPopular = isPopular,
        isActive = isActive,
    )
}
