/*
 * Wraps a JahanApi client for payment-method administration: listing, saving and archiving
 * methods, moving their images to and from a storage bucket, and reading the method snapshot
 * stored on a deposit request. Every public method first goes through checked, so each call waits
 * for initialization and throws IllegalStateException unless a session exists for the given user.
 * Saves and archives send the row's revision as p_expected_revision, tying each write to the
 * version the caller last read.
 *
 * Checks payment image paths and builds the p_-keyed JSON arguments for a deposit request.
 */
package com.example.data.remote

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class PaymentMethodsRemote(private val client: JahanApi? = JahanConfig.client) {
    // Returns the client only when it is initialized and signed in as the given user.
    private suspend fun checked(userId: String): JahanApi {
        val api = checkNotNull(client)
        api.awaitInitialization()
        val session = checkNotNull(api.currentSessionOrNull())
        val user = api.currentUserOrNull() ?: session.user
        // If neither the current user nor the session yields a user, user?.id is null and the
        // check fails, so a missing user counts as a mismatch.
        check(user?.id == userId)
        return api
    }

    suspend fun list(userId: String, customerCurrency: String? = null): List<PaymentMethodDto> {
        val api = checked(userId)
        // Without a currency no filters are sent; with one, only rows matching that currency and
        // is_active true are requested.
        val filters = if (customerCurrency == null) emptyMap() else mapOf(
            "currency" to customerCurrency,
            "is_active" to "true",
        )
        // Ordering by id after sort_order keeps equal sort orders in a stable order.
        val result = api.select("payment_methods", filters, "sort_order.asc,id.asc")
        return JahanApi.json.decodeFromString(ListSerializer(PaymentMethodDto.serializer()), result.data)
    }

    suspend fun save(userId: String, old: PaymentMethodDto?, draft: PaymentMethodDraft): PaymentMethodDto {
        require(draft.isValid())
        val api = checked(userId)
        val result = api.rpc("admin_save_payment_method", buildJsonObject {
            // When old is null, both p_id and p_expected_revision are sent as JSON null.
            put("p_id", old?.id)
            put("p_name", draft.name.trim())
            put("p_account_number", draft.accountNumber.trim())
            put("p_account_holder", draft.accountHolder.trim())
            put("p_instructions", draft.instructions.trim())
            put("p_image_path", draft.imagePath)
            put("p_currency", draft.currency)
            put("p_is_active", draft.active)
            put("p_sort_order", draft.sortOrder)
            put("p_expected_revision", old?.revision)
        })
        val text = result.data
        // An array reply must hold exactly one row, since single() throws on zero or several; any
        // other text goes to the object decoder.
        return if (text.trimStart().startsWith("{")) {
            JahanApi.json.decodeFromString(PaymentMethodDto.serializer(), text)
        } else if (text.trimStart().startsWith("[")) {
            JahanApi.json.decodeFromString(ListSerializer(PaymentMethodDto.serializer()), text).single()
        } else {
            JahanApi.json.decodeFromString(PaymentMethodDto.serializer(), text)
        }
    }

    suspend fun archive(userId: String, old: PaymentMethodDto) {
        val api = checked(userId)
        api.rpc("admin_archive_payment_method", buildJsonObject {
            put("p_id", old.id)
            put("p_expected_revision", old.revision)
        })
    }

    suspend fun uploadImage(userId: String, path: String, bytes: ByteArray, mime: String?) {
        // The limit is 2 * 1024 * 1024 = 2,097,152 bytes, checked before any network call.
        require(isPaymentImagePath(path) && bytes.isNotEmpty() && bytes.size <= PAYMENT_IMAGE_LIMIT)
        checked(userId).upload(PAYMENT_MEDIA_BUCKET, path, bytes, mime)
    }

    suspend fun downloadImage(userId: String, path: String): ByteArray {
        require(isPaymentImagePath(path))
        return checked(userId).download(PAYMENT_MEDIA_BUCKET, path)
            .also { require(it.isNotEmpty() && it.size <= PAYMENT_IMAGE_LIMIT) }
    }

    suspend fun snapshot(userId: String, depositId: String): DepositPaymentMethodSnapshot? {
        val api = checked(userId)
        val result = api.select("deposit_requests", mapOf("id" to depositId))
        val data = result.data
        val deposit = when {
            data.trim() == "null" -> null
            // singleOrNull gives null for an empty array and also for more than one row.
            data.trimStart().startsWith("[") ->
                JahanApi.json.decodeFromString(ListSerializer(SupabaseDepositDto.serializer()), data).singleOrNull()
            else -> JahanApi.json.decodeFromString(SupabaseDepositDto.serializer().nullable, data)
        }
        return deposit?.paymentMethodSnapshot
    }
}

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
