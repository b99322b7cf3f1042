/*
 * Turns an optional JahanApi client into typed calls for sign-in, profiles, catalog tables,
 * orders, wallets, deposits, notifications, admin RPCs and receipt files. Each method either reads
 * `client` leniently, returning null, an empty list or doing nothing when it is absent, or goes
 * through `api()`, which throws instead. Responses arrive as raw text in `data` and are decoded
 * with the shared `JahanApi.json`. Because a single-row result may come back as either a JSON
 * array or a bare object, the first non-blank character decides which serializer is used. The
 * client is fixed when the object is built, so later changes to `JahanConfig.client` do not reach
 * an existing instance.
 */
package com.example.data.remote

import io.ktor.http.HttpMethod
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.serializer

/**
 * The default argument is read once at construction time; a test or caller can pass null to get
 * the lenient empty and null results everywhere `client` is checked directly.
 */
internal class JahanRemoteDataSource(
    private val client: JahanApi? = JahanConfig.client,
) {
    /**
     * A getter rather than a stored field, so every decode uses whatever `JahanApi.json` holds at
     * the moment of the call.
     */
    private val json: Json
        get() = JahanApi.json

    /**
     * True only when a client was supplied; methods that call `api()` throw when this is false.
     */
    fun isReady(): Boolean = client != null

    /**
     * Despite being suspend, it does no waiting of its own and simply reads the client's current
     * user, giving null when there is no client or no user.
     */
    suspend fun awaitRestoredSessionUserId(): String? =
        client?.let { it.currentUserOrNull()?.id }

    fun currentHostedSessionUserId(): String? = client?.currentUserOrNull()?.id

    /**
     * Returns true only when the signed-in user matches `userId` and its app metadata names
     * "google". The single `provider` value is checked first, then the `providers` array. Example:
     * provider "email" with providers ["email","google"] returns true, while a missing metadata
     * map returns false.
     */
    fun hostedSessionIncludesGoogle(userId: String): Boolean {
        val user = client?.currentUserOrNull() ?: return false
        if (user.id != userId) return false
        val meta = user.appMetadata
        // The safe call leaves `primary` null when the key is absent, so the check moves on to the
        // array instead of failing.
        val primary = meta["provider"]?.jsonPrimitive?.content
        if (primary == "google") return true
        val providers = meta["providers"] as? JsonArray ?: return false
        return providers.any { it.jsonPrimitive.content == "google" }
    }

    /**
     * The strict path: any method using this throws IllegalStateException when no client was
     * configured, unlike the methods that read `client` directly.
     */
    private fun api(): JahanApi = client ?: error("API is not configured")

    /**
     * Phone and email sign-in send the identifier to the same `signIn` call, so the number must
     * already be in E.164 form, because nothing here reformats it.
     */
    suspend fun signInWithPhone(phoneE164: String, password: String): String =
        api().signIn(phoneE164, password)

    suspend fun signInWithEmail(email: String, password: String): String =
        api().signIn(email, password)

    /**
     * Always throws through `error` without touching the network, whatever arguments are given;
     * callers must be prepared to catch the exception.
     */
    suspend fun signUpWithPhone(
        phoneE164: String,
        password: String,
        fullName: String,
        currencyCode: String,
    ): PhoneSignUpOutcome =
        error("ثبت حساب از طریق گوگل یا دعوت تأییدشدهٔ مدیر انجام می‌شود.")

    /**
     * Like `resendPhoneOtp`, this always throws, so no OTP flow ever reaches the server from here.
     */
    suspend fun verifyPhoneOtp(phoneE164: String, otpCode: String): String =
        error("SMS service is not enabled")

    suspend fun resendPhoneOtp(phoneE164: String) {
        error("SMS service is not enabled")
    }

    suspend fun updatePassword(newPassword: String) {
        // Sends only the new password in the body; which account changes is left to the
        // authenticated request.
        api().request(HttpMethod.Post, "/api/auth/password/change", buildJsonObject {
            put("password", newPassword)
        })
    }

    /**
     * Does nothing when there is no client, so signing out never throws for that reason.
     */
    suspend fun signOut() {
        client?.signOut()
    }

    /**
     * Handles three response shapes: the literal `null` gives null, an array yields its only
     * element, and a bare object is decoded directly. `singleOrNull` returns null for an empty
     * array and also for two or more rows.
     */
    suspend fun fetchProfile(userId: String): SupabaseProfileDto? {
        val api = client ?: return null
        val body = api.select("profiles", mapOf("id" to userId)).data
        // Trimming first lets a reply such as " null\n" still count as no profile.
        if (body.trim() == "null") return null
        if (body.trimStart().startsWith("[")) {
            return json.decodeFromString(ListSerializer(SupabaseProfileDto.serializer().nullable), body).singleOrNull()
        }
        return json.decodeFromString<SupabaseProfileDto?>(body)
    }

    /**
     * A null response from `select` or a missing client gives an empty list. A body that is not a
     * JSON array makes the decode throw.
     */
    suspend fun fetchAllProfiles(): List<SupabaseProfileDto> {
        val api = client ?: return emptyList()
        val res = api.select("profiles")
        return json.decodeFromString(ListSerializer(SupabaseProfileDto.serializer()), res.data)
    }

    suspend fun updateProfile(userId: String, fullName: String, phoneE164: String) {
        // This is an update keyed on `id`, not an upsert, so it changes nothing when no profile
        // row with that id exists.
        api().update("profiles", "id", userId, buildJsonObject {
            put("full_name", fullName)
            put("phone", phoneE164)
        })
    }

    // Reads the table page by page (250 rows each) until a short page comes back.
    private suspend inline fun <reified T> catalog(table: String): List<T> {
        val api = client ?: return emptyList()
        val rows = mutableListOf<T>()
        val pageSize = 250
        var offset = 0
        do {
            val res = api.select(table, limit = pageSize, offset = offset)
            val batch: List<T> =
                json.decodeFromString(ListSerializer(json.serializersModule.serializer<T>()), res.data)
            rows += batch
            offset += pageSize
        } while (batch.size == pageSize)
        return rows
    }

    /**
     * Uses the same paging rule as `catalog`, fixed to the "categories" table. Rows are collected
     * in the order the pages return them.
     */
    suspend fun fetchCategories(): List<SupabaseCategoryDto> {
        val api = client ?: return emptyList()
        val rows = mutableListOf<SupabaseCategoryDto>()
        val pageSize = 250
        var offset = 0
        do {
            val res = api.select("categories", limit = pageSize, offset = offset)
            val batch: List<SupabaseCategoryDto> =
                json.decodeFromString(ListSerializer(SupabaseCategoryDto.serializer()), res.data)
            rows += batch
            offset += pageSize
        } while (batch.size == pageSize)
        return rows
    }

    /**
     * Pages through "banners" 250 rows at a time until a short page arrives.
     */
    suspend fun fetchBanners(): List<SupabaseBannerDto> {
        val api = client ?: return emptyList()
        val rows = mutableListOf<SupabaseBannerDto>()
        val pageSize = 250
        var offset = 0
        do {
            val res = api.select("banners", limit = pageSize, offset = offset)
            val batch: List<SupabaseBannerDto> =
                json.decodeFromString(ListSerializer(SupabaseBannerDto.serializer()), res.data)
            rows += batch
            offset += pageSize
        } while (batch.size == pageSize)
        return rows
    }

    /**
     * Pages through "games" with the same 250-row stop rule.
     */
    suspend fun fetchGames(): List<SupabaseGameDto> {
        val api = client ?: return emptyList()
        val rows = mutableListOf<SupabaseGameDto>()
        val pageSize = 250
        var offset = 0
        do {
            val res = api.select("games", limit = pageSize, offset = offset)
            val batch: List<SupabaseGameDto> =
                json.decodeFromString(ListSerializer(SupabaseGameDto.serializer()), res.data)
            rows += batch
            offset += pageSize
        } while (batch.size == pageSize)
        return rows
    }

    /**
     * Reads the "telecom_providers" table in 250-row pages.
     */
    suspend fun fetchProviders(): List<SupabaseProviderDto> {
        val api = client ?: return emptyList()
        val rows = mutableListOf<SupabaseProviderDto>()
        val pageSize = 250
        var offset = 0
        do {
            val res = api.select("telecom_providers", limit = pageSize, offset = offset)
            val batch: List<SupabaseProviderDto> =
                json.decodeFromString(ListSerializer(SupabaseProviderDto.serializer()), res.data)
            rows += batch
            offset += pageSize
        } while (batch.size == pageSize)
        return rows
    }

    /**
     * Reads the "catalog_products" table in 250-row pages.
     */
    suspend fun fetchProducts(): List<SupabaseProductDto> {
        val api = client ?: return emptyList()
        val rows = mutableListOf<SupabaseProductDto>()
        val pageSize = 250
        var offset = 0
        do {
            val res = api.select("catalog_products", limit = pageSize, offset = offset)
            val batch: List<SupabaseProductDto> =
                json.decodeFromString(ListSerializer(SupabaseProductDto.serializer()), res.data)
            rows += batch
            offset += pageSize
        } while (batch.size == pageSize)
        return rows
    }

    /**
     * Encodes `value` to a JSON object and upserts it, then returns the row the server echoes
     * back. `single()` throws unless an array reply holds exactly one element.
     */
    private suspend inline fun <reified T> save(table: String, value: T): T {
        val res = api().upsert(table, json.encodeToJsonElement(json.serializersModule.serializer<T>(), value).jsonObject)
        return if (res.data.trimStart().startsWith("[")) {
            json.decodeFromString(ListSerializer(json.serializersModule.serializer<T>()), res.data).single()
        } else {
            json.decodeFromString(json.serializersModule.serializer<T>(), res.data)
        }
    }

    /**
     * Returns the server's copy of the row, so any columns the server fills in appear in the
     * result. An array reply must contain exactly one row, or `single()` throws.
     */
    suspend fun saveCatalogCategory(value: SupabaseCategoryDto): SupabaseCategoryDto {
        val res = api().upsert("categories", json.encodeToJsonElement(SupabaseCategoryDto.serializer(), value).jsonObject)
        return if (res.data.trimStart().startsWith("[")) {
            json.decodeFromString(ListSerializer(SupabaseCategoryDto.serializer()), res.data).single()
        } else {
            json.decodeFromString(SupabaseCategoryDto.serializer(), res.data)
        }
    }

    /**
     * Encodes the banner as a JSON object, upserts it into "banners" and decodes the echoed row
     * using the same array-or-object rule.
     */
    suspend fun saveCatalogBanner(value: SupabaseBannerDto): SupabaseBannerDto {
        val res = api().upsert("banners", json.encodeToJsonElement(SupabaseBannerDto.serializer(), value).jsonObject)
        return if (res.data.trimStart().startsWith("[")) {
            json.decodeFromString(ListSerializer(SupabaseBannerDto.serializer()), res.data).single()
        } else {
            json.decodeFromString(SupabaseBannerDto.serializer(), res.data)
        }
    }

    /**
     * Upserts a game and returns its stored form; a bare-object reply is accepted as well as a
     * one-element array.
     */
    suspend fun saveCatalogGame(value: SupabaseGameDto): SupabaseGameDto {
        val res = api().upsert("games", json.encodeToJsonElement(SupabaseGameDto.serializer(), value).jsonObject)
        return if (res.data.trimStart().startsWith("[")) {
            json.decodeFromString(ListSerializer(SupabaseGameDto.serializer()), res.data).single()
        } else {
            json.decodeFromString(SupabaseGameDto.serializer(), res.data)
        }
    }

    /**
     * Upserts a row in "telecom_providers" and decodes the reply with the same one-row rule.
     */
    suspend fun saveCatalogProvider(value: SupabaseProviderDto): SupabaseProviderDto {
        val res = api().upsert("telecom_providers", json.encodeToJsonElement(SupabaseProviderDto.serializer(), value).jsonObject)
        return if (res.data.trimStart().startsWith("[")) {
            json.decodeFromString(ListSerializer(SupabaseProviderDto.serializer()), res.data).single()
        } else {
            json.decodeFromString(SupabaseProviderDto.serializer(), res.data)
        }
    }

    /**
     * Writes to the "catalog_products" table that fetchProducts reads and returns the single
     * echoed row.
     */
    suspend fun saveCatalogProduct(value: SupabaseProductDto): SupabaseProductDto {
        val res = api().upsert("catalog_products", json.encodeToJsonElement(SupabaseProductDto.serializer(), value).jsonObject)
        return if (res.data.trimStart().startsWith("[")) {
            json.decodeFromString(ListSerializer(SupabaseProductDto.serializer()), res.data).single()
        } else {
            json.decodeFromString(SupabaseProductDto.serializer(), res.data)
        }
    }

    /**
     * Inserts the id into the path as given, with no escaping, so the id must already be safe to
     * use as a path segment.
     */
    suspend fun deleteCatalogBanner(id: String) {
        api().request(HttpMethod.Delete, "/api/data/banners/$id")
    }

    /**
     * Always looks up the row whose id is "global". It throws when no client exists, unlike
     * `fetchProfile`, which returns null.
     */
    suspend fun fetchAppSettings(): SupabaseSettingsDto? {
        val res = api().select("app_settings", mapOf("id" to "global"))
        if (res.data.trim() == "null") return null
        if (res.data.trimStart().startsWith("[")) {
            return json.decodeFromString(ListSerializer(SupabaseSettingsDto.serializer().nullable), res.data).singleOrNull()
        }
        return json.decodeFromString<SupabaseSettingsDto?>(res.data)
    }

    suspend fun saveAppSettings(value: SupabaseSettingsDto): SupabaseSettingsDto {
        val res = api().upsert("app_settings", json.encodeToJsonElement(SupabaseSettingsDto.serializer(), value).jsonObject)
        // Uses the same array-or-object decode as the other save methods, written on one line.
        return if (res.data.trimStart().startsWith("[")) json.decodeFromString(ListSerializer(SupabaseSettingsDto.serializer()), res.data).single() else json.decodeFromString(SupabaseSettingsDto.serializer(), res.data)
    }

    /**
     * A missing client or a null response gives an empty list. Rows are sorted newest first by
     * `created_at` unless the caller passes another order string.
     */
    private suspend inline fun <reified T> rows(
        table: String,
        filter: Map<String, String> = emptyMap(),
        order: String = "created_at.desc",
    ): List<T> {
        val api = client ?: return emptyList()
        val res = api.select(table, filter, order)
        return json.decodeFromString(ListSerializer(json.serializersModule.serializer<T>()), res.data)
    }

    suspend fun fetchUserOrders(userId: String): List<SupabaseOrderDto> =
        rows("orders", mapOf("user_id" to userId))

    suspend fun fetchAllOrders(): List<SupabaseOrderDto> = rows("orders")

    /**
     * Sorted oldest first so the status history reads in the order the changes happened.
     */
    suspend fun fetchOrderHistory(orderId: String): List<SupabaseOrderHistoryDto> =
        rows("order_status_history", mapOf("order_id" to orderId), "created_at.asc")

    /**
     * Follows the same null, array and object handling as `fetchProfile`, matching on `user_id`.
     * More than one wallet row for a user also gives null.
     */
    suspend fun fetchUserWallet(userId: String): SupabaseWalletDto? {
        val api = client ?: return null
        val body = api.select("wallets", mapOf("user_id" to userId)).data
        if (body.trim() == "null") return null
        if (body.trimStart().startsWith("[")) {
            return json.decodeFromString(ListSerializer(SupabaseWalletDto.serializer().nullable), body).singleOrNull()
        }
        return json.decodeFromString<SupabaseWalletDto?>(body)
    }

    suspend fun fetchAllWallets(): List<SupabaseWalletDto> {
        val api = client ?: return emptyList()
        val res = api.select("wallets")
        return json.decodeFromString(ListSerializer(SupabaseWalletDto.serializer()), res.data)
    }

    suspend fun fetchUserLedger(userId: String): List<SupabaseLedgerDto> =
        rows("ledger_transactions", mapOf("user_id" to userId))

    suspend fun fetchUserDeposits(userId: String): List<SupabaseDepositDto> =
        rows("deposit_requests", mapOf("user_id" to userId))

    suspend fun fetchAllDeposits(): List<SupabaseDepositDto> = rows("deposit_requests")

    suspend fun fetchNotifications(userId: String): List<SupabaseNotificationDto> =
        rows("notifications", mapOf("user_id" to userId))

    /**
     * Posts one title and body addressed to `targetUserId` (null: every customer) through the
     * broadcast endpoint and reads no reply.
     */
    suspend fun sendAdminNotification(targetUserId: String?, title: String, body: String) {
        api().request(HttpMethod.Post, "/api/notifications/broadcast", buildJsonObject {
            put("user_id", targetUserId)
            put("title", title)
            put("body", body)
        })
    }

    /**
     * When there is no client this quietly does nothing, so callers cannot tell that case apart
     * from success.
     */
    suspend fun markNotificationRead(notificationId: String) {
        client?.update("notifications", "id", notificationId, buildJsonObject {
            put("is_read", true)
        })
    }

    /**
     * Sets `is_read` on every notification row whose `user_id` matches, all in one update.
     */
    suspend fun markAllNotificationsRead(userId: String) {
        client?.update("notifications", "user_id", userId, buildJsonObject {
            put("is_read", true)
        })
    }

    /**
     * Calls the `submit_deposit_request_v2` RPC with a payload built by `depositRequestV2Payload`.
     * The amount is a whole number of minor units, so 12.50 in a two-decimal currency is sent as
     * 1250.
     */
    suspend fun submitDepositRequest(
        requestId: String,
        paymentMethodId: String,
        methodRevision: Int,
        amountMinor: Long,
        paymentReference: String,
        notes: String,
        receiptPath: String?,
    ): SupabaseDepositDto {
        val res = api().rpc(
            "submit_deposit_request_v2",
            depositRequestV2Payload(
                requestId = requestId,
                methodId = paymentMethodId,
                methodRevision = methodRevision,
                amountMinor = amountMinor,
                reference = paymentReference,
                notes = notes,
                receiptPath = receiptPath,
            ),
        )
        // The RPC may return either a set or a single record, so both shapes are accepted; a set
        // must hold exactly one deposit.
        return if (res.data.trimStart().startsWith("[")) {
            json.decodeFromString(ListSerializer(SupabaseDepositDto.serializer()), res.data).single()
        } else {
            json.decodeFromString(SupabaseDepositDto.serializer(), res.data)
        }
    }

    suspend fun fetchDepositRequest(userId: String, requestId: String): SupabaseDepositDto? {
        // Filtering on both `id` and `user_id` means a request id that belongs to another user
        // comes back empty, which decodes to null.
        val res = api().select("deposit_requests", mapOf("id" to requestId, "user_id" to userId))
        if (res.data.trim() == "null") return null
        return if (res.data.trimStart().startsWith("[")) {
            json.decodeFromString(ListSerializer(SupabaseDepositDto.serializer().nullable), res.data).singleOrNull()
        } else {
            json.decodeFromString<SupabaseDepositDto?>(res.data)
        }
    }

    /**
     * Expects the RPC to reply with a bare JSON string; any other shape makes the decode throw.
     */
    suspend fun selectGoogleCurrencyRpc(currencyCode: String): String {
        val res = api().rpc("select_google_currency", buildJsonObject {
            put("p_currency", currencyCode)
        })
        return json.decodeFromString(String.serializer(), res.data)
    }

    /**
     * Sends with `auth = false`, so both assistance actions can be used by someone who is not
     * signed in. The action field tells the endpoint which one is meant.
     */
    private suspend fun assistance(payload: JsonObject) {
        api().request(HttpMethod.Post, "/api/assistance", payload, auth = false)
    }

    /**
     * Maps the parameter fields onto the short keys the endpoint reads: phone, name, currency and
     * kind.
     */
    suspend fun submitAccountAssistanceRequestRpc(params: SubmitAccountAssistanceRpcParams) {
        assistance(buildJsonObject {
            put("action", "submit")
            put("phone", params.phoneE164)
            put("name", params.fullName)
            put("currency", params.requestedCurrency)
            put("kind", params.requestType)
        })
    }

    /**
     * Uses the same unauthenticated endpoint as the submit request, with the action set to
     * "redeem".
     */
    suspend fun redeemAdminCode(code: String, password: String) {
        assistance(buildJsonObject {
            put("action", "redeem")
            put("code", code)
            put("password", password)
        })
    }

    /**
     * Encodes the params object as the RPC argument map and decodes the created order using the
     * array-or-object rule.
     */
    suspend fun placeOrderRpc(params: PlaceOrderRpcParams): SupabaseOrderDto {
        val res = api().rpc("place_order_quoted_v2", json.encodeToJsonElement(PlaceOrderRpcParams.serializer(), params).jsonObject)
        return if (res.data.trimStart().startsWith("[")) {
            json.decodeFromString(ListSerializer(SupabaseOrderDto.serializer()), res.data).single()
        } else {
            json.decodeFromString(SupabaseOrderDto.serializer(), res.data)
        }
    }

    /**
     * `requestId` travels with the call as `p_request_id`. The result is decoded as a bare JSON
     * boolean, and any other reply throws.
     */
    suspend fun adminSetCustomerActive(customerId: String, isActive: Boolean, requestId: String): Boolean {
        val response = api().rpc("admin_set_customer_active", buildJsonObject {
            put("p_customer_id", customerId)
            put("p_is_active", isActive)
            put("p_request_id", requestId)
        })
        return json.decodeFromString(Boolean.serializer(), response.data)
    }

    /**
     * This and the next two admin calls ignore the RPC reply, so success here means only that the
     * request did not throw.
     */
    suspend fun adminAdjustBalanceRpc(params: AdminAdjustBalanceRpcParams) {
        api().rpc("admin_adjust_wallet_balance_v2", json.encodeToJsonElement(AdminAdjustBalanceRpcParams.serializer(), params).jsonObject)
    }

    suspend fun adminUpdateOrderStatusRpc(params: AdminUpdateOrderRpcParams) {
        api().rpc("admin_update_order_status", json.encodeToJsonElement(AdminUpdateOrderRpcParams.serializer(), params).jsonObject)
    }

    suspend fun adminReviewDepositRpc(params: AdminReviewDepositRpcParams) {
        api().rpc("admin_review_deposit_request", json.encodeToJsonElement(AdminReviewDepositRpcParams.serializer(), params).jsonObject)
    }

    /**
     * Builds the storage key as `userId/fileName` and returns it for later use with
     * `downloadPrivateReceipt`. A file name containing "/" adds further path levels.
     */
    suspend fun uploadReceipt(userId: String, fileName: String, bytes: ByteArray, mimeType: String): String {
        val path = "$userId/$fileName"
        api().upload("receipts", path, bytes, mimeType)
        return path
    }

    /**
     * Reads from the same "receipts" bucket, using the path returned by `uploadReceipt`.
     */
    suspend fun downloadPrivateReceipt(path: String): ByteArray =
        api().download("receipts", path)
}
