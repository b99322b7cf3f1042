/*
 * Decodes a payment method record whose JSON keys are snake_case, including its revision and
 * optional archive time.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodDto(
    val id: String,
    val name: String,
    @SerialName("account_number") val accountNumber: String,
    @SerialName("account_holder") val accountHolder: String,
    val instructions: String,
    @SerialName("image_path") val imagePath: String? = null,
    val currency: String,
    @SerialName("is_active") val isActive: Boolean,
    @SerialName("sort_order") val sortOrder: Int,
    val revision: Int,
    @SerialName("archived_at") val archivedAt: String? = null,
) {
    /**
     * Joins id and revision, e.g. id "a" at revision 3 gives "a:3", so each revision gets a new
     * key.
     */
    val selectionKey: String
        get() = "$id:$revision"
}
