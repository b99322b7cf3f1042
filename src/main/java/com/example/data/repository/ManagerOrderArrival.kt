package com.example.data.repository

/** Minimal order facts needed to detect arrivals. */
data class ManagerOrderArrival(
    val id: String,
    val createdAtEpochMs: Long,
    val isOpen: Boolean,
)
