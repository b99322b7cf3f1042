package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire format for one order. snake_case names on the wire are mapped
 * to camelCase Kotlin via [SerialName].
 */
@Serializable
data class SupabaseOrderDto(
    val id: String,
    @SerialName("order_number") val orderNumber: String,
    @SerialName("user_id") val userId: String,
    @SerialName("product_id") val productId: String,
    @SerialName("product_title") val productTitle: String,
    @SerialName("package_label") val packageLabel: String,
    @SerialName("service_type") val serviceType: String,
    @SerialName("recipient_id") val recipientId: String,
    val notes: String = "",
    val currency: String,
    @SerialName("price_minor") val priceMinor: Long,
    val status: String,
    @SerialName("rejection_reason") val rejectionReason: String? = null,
    @SerialName("idempotency_key") val idempotencyKey: String,
    @SerialName("image_key") val imageKey: String = "pubg",
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)
