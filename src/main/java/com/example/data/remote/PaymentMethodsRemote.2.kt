/*
 * Checks payment image paths and builds the p_-keyed JSON arguments for a deposit request.
 */
package com.example.data.remote

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val PAYMENT_MEDIA_BUCKET = "netplus-payment-media"
const val PAYMENT_IMAGE_LIMIT = 2 * 1024 * 1024

/**
 * Whole-string match: payment/, then a lowercase-hex UUID-shaped name, then a jpg, png or webp
 * extension, so uppercase hex fails.
 */
fun isPaymentImagePath(path: String): Boolean =
    Regex("payment/[0-9a-f]{8}(?:-[0-9a-f]{4}){3}-[0-9a-f]{12}\\.(jpg|png|webp)").matches(path)

fun depositRequestV2Payload(
    requestId: String,
    methodId: String,
    methodRevision: Int,
    amountMinor: Long,
    reference: String,
    notes: String,
    receiptPath: String?,
): JsonObject = buildJsonObject {
    put("p_id", requestId)
    put("p_payment_method_id", methodId)
    put("p_expected_method_revision", methodRevision)
    put("p_amount_minor", amountMinor)
    put("p_payment_reference", reference)
    put("p_notes", notes)
    // JsonPrimitive of null yields JsonNull, so a missing receipt is sent as an explicit null
    // rather than omitted.
    put("p_receipt_path", JsonPrimitive(receiptPath))
}
