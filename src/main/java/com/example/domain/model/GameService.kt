package com.example.domain.model

/** A top-up service/package offered within a category. */
data class GameService(
    val id: String,
    val categoryId: String,
    val name: String,
    val subtitle: String,
    val description: String,
    val imageKey: String,
    val badgeText: String,
    val serviceType: ServiceType,
    val requiresPlayerId: Boolean,
    val isPopular: Boolean,
    val isActive: Boolean,
)
