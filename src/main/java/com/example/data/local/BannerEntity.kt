/*
 * Stores banners in Room and maps each row to the domain Banner.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.domain.model.Banner

@Entity(tableName = "banners")
data class BannerEntity(
    @PrimaryKey val id: String,
    val title: String,
    val subtitle: String,
    val badge: String,
    val imageKey: String,
    val targetGameId: String,
    val sortOrder: Int,
    val isActive: Boolean,
) {
    /**
     * The arguments are positional, so they bind in the order of Banner's constructor parameters.
     */
    fun toDomain(): Banner = Banner(id, title, subtitle, badge, imageKey, targetGameId, sortOrder, isActive)
}
