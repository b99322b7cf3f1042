/*
 * Pairs createdAt text with an id; as a data class its equality covers both fields.
 */
package com.example.data.remote

data class ReportCursor(val createdAt: String, val id: String)
