/*
 * Maps a stored notification row to the domain AppNotification with the same fields.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.domain.model.AppNotification

@Entity(tableName = "notifications", indices = [Index("userId")])
data class NotificationEntity(
@PrimaryKey val id: String,
val userId: String,
val title: String,
val body: String,
val type: String,
val isRead: Boolean,
val createdAtEpochMs: Long
) {
/**
 * The arguments are positional, so this order must match AppNotification's constructor order.
 */
fun toDomain() = AppNotification(id, userId, title, body, type, isRead, createdAtEpochMs)
}
