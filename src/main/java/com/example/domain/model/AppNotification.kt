/*
 * An immutable notification record with a read flag and a millisecond creation time.
 */
package com.example.domain.model

data class AppNotification(
    val id: String,
    val userId: String,
    val title: String,
    val body: String,
    val type: String,
    val isRead: Boolean,
    val createdAtEpochMs: Long
)
