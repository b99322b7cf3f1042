/*
 * Holds one customer order: the purchased product and package, service target, price in minor
 * currency units, status, and timestamps.
 */
package com.example.domain.model

/**
 * rejectionReason is the only nullable field, and every other text field is non-null.
 */
data class Order(
    val id: String,
    val orderNumber: String,
    val userId: String,

    val productId: String,
    val productTitle: String,
    val packageLabel: String,

    val serviceType: ServiceType,
    val recipientId: String,
    val notes: String,

    val currency: Currency,
    val priceMinor: Long,

    val status: OrderStatus,
    val rejectionReason: String?,

    val idempotencyKey: String,

    val imageKey: String,

    val createdAtEpochMs: Long,
    val updatedAtEpochMs: Long,
)
