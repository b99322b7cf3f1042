/*
 * Holds one admin report audit entry, decoded from JSON with snake_case keys.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The created_at value is kept as raw text and is not parsed into a date type.
 */
@Serializable
data class AdminReportAuditRow(
    @SerialName("id") val id: String,
    @SerialName("action") val action: String,
    @SerialName("actor_name") val actorName: String,
    @SerialName("details") val details: String,
    @SerialName("created_at") val createdAt: String,
)
