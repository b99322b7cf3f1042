/*
 * Stores a service category as a Room row in the "categories" table and rebuilds the domain
 * ServiceCategory from it when read.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.domain.model.CategoryType
import com.example.domain.model.ServiceCategory

@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: String,
    val slug: String,
    val title: String,
    val type: String,
    val sortOrder: Int,
    val isActive: Boolean,
) {
    /**
     * Copies every column unchanged except type, whose stored string is parsed by
     * CategoryType.fromDb.
     */
    fun toDomain() = ServiceCategory(
        id = id,
        slug = slug,
        title = title,
        type = CategoryType.fromDb(type),
        sortOrder = sortOrder,
        isActive = isActive,
    )
}
