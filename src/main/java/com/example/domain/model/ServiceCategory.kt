/*
 * Immutable value describing a service category with its type, sort order and active flag.
 */
package com.example.domain.model

data class ServiceCategory(
    val id: String,
    val slug: String,
    val title: String,
    val type: CategoryType,
    val sortOrder: Int,
    val isActive: Boolean,
)
