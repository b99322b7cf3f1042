package com.example.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.domain.model.Currency
import com.example.domain.model.Order
import com.example.domain.model.OrderStatus
import com.example.domain.model.ServiceType

@Entity(
    tableName = "orders",
    indices = [Index("userId"), Index(value = ["idempotencyKey"], unique = true), Index(value = ["orderNumber"], unique = true)],
)
data class OrderEntity(
    @PrimaryKey val id: String,
    val orderNumber: String,
    val userId: String,
    val productId: String,
    val productTitle: String,
    val packageLabel: String,
    val serviceType: String,
    val recipientId: String,
    val notes: String,
    val currency: String,
    val priceMinor: Long,
    val status: String,
    val rejectionReason: String?,
    val idempotencyKey: String,
    val imageKey: String,
    val createdAtEpochMs: Long,
    val updatedAtEpochMs: Long
) {
    /**
     * Passes every field through by name and parses only serviceType, currency and status through
     * their lookups; a null rejectionReason stays null.
     */
    fun toDomain(): Order = Order(
        id = id,
        orderNumber = orderNumber,
        userId = userId,
        productId = productId,
        productTitle = productTitle,
        packageLabel = packageLabel,
        serviceType = ServiceType.fromDb(serviceType),
        recipientId = recipientId,
        notes = notes,
        currency = Currency.fromCode(currency),
        priceMinor = priceMinor,
        status = OrderStatus.fromDb(status),
        rejectionReason = rejectionReason,
        idempotencyKey = idempotencyKey,
        imageKey = imageKey,
        createdAtEpochMs = createdAtEpochMs,
        updatedAtEpochMs = updatedAtEpochMs
    )
}
