/*
 * Places an order for a user, either through the remote RPC when the remote source is ready or
 * through an atomic local DAO insert otherwise. On the remote path the returned order is checked
 * against the request, written to the local store, and followed by order, wallet and ledger syncs.
 * Every failure, including validation, ends up as a failed Result because the whole body runs
 * inside runCatching.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.OrderEntity
import com.example.data.local.UserPreferencesStore
import com.example.data.remote.JahanApiException
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.PlaceOrderRpcParams
import com.example.data.remote.serverEpochMs
import com.example.domain.model.AuthErrorTranslator
import com.example.domain.model.Currency
import com.example.domain.model.Order
import java.util.concurrent.CancellationException

class ArianaRepository(
    private val dao: ArianaDao,
    private val prefs: UserPreferencesStore,
    internal val remote: JahanRemoteDataSource
) {

    // Checks the request, places the order remotely or locally,
    // stores the result and returns it or maps the failure.
    suspend fun placeOrder(
        userId: String,
        productId: String,
        recipientId: String,
        notes: String,
        idempotencyKey: String,
        expectedCurrency: Currency,
        expectedPriceMinor: Long,
        customAmountMinor: Long?
    ): Result<Order> = runCatching {
        // Runs before any input check, so its failure takes precedence over price or recipient
        // errors.
        requireOnlineForFinancialAction()
        // A zero or negative expected price fails here, so no request is sent.
        require(expectedPriceMinor > 0L) { "قیمت معتبر نیست. سفارش به سرور ارسال نشد." }
        val normalizedRecipientId = recipientId.trim()
        // The length is measured after trimming, so "  ab1 " becomes "ab1" (3 characters) and is
        // rejected.
        require(normalizedRecipientId.length >= 4) { "شناسه بازیکن یا شماره موبایل معتبر وارد کنید." }
        // The local path passes notes untrimmed and does not use the expected currency or price.
        if (!remote.isReady()) {
            val order = dao.placeOrderAtomically(userId, productId, normalizedRecipientId, notes, idempotencyKey, customAmountMinor)
            // The sync time comes from the device clock, not the server.
            prefs.setLastSync(System.currentTimeMillis())
            return@runCatching order.toDomain()
        }
        val committed = try {
            remote.placeOrderRpc(
                PlaceOrderRpcParams(
                    productId,
                    normalizedRecipientId,
                    notes.trim(),
                    idempotencyKey,
                    expectedCurrency.code,
                    expectedPriceMinor,
                    customAmountMinor
                )
            )
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            // Only conflict errors (PT409) carry the order status markers.
            val rpcMessage = ((error as? JahanApiException)?.takeIf { it.code == "PT409" }?.message).orEmpty()
            when {
                rpcMessage.contains("ORDER_PRICE_CHANGED") -> {
                    // The catalog, orders and wallet are refreshed before failing, so the caller
                    // sees current prices on return.
                    syncCatalogFromSupabase()
                    syncUserOrdersAndWallet(userId)
                    error("قیمت یا واحد پول تغییر کرده است. سفارش ثبت نشد؛ از صفحه خارج شوید و قیمت تازه را تأیید کنید.")
                }
                rpcMessage.contains("ORDER_RETRY_MISMATCH") -> error(
                    "این درخواست با معلومات دیگری ثبت شده است. پیش از تلاش دوباره تاریخچهٔ سفارش‌ها را بررسی کنید."
                )
                else -> error(AuthErrorTranslator.toDariMessage(error, "ثبت سفارش تأیید نشد. برای بررسی، همین درخواست را بدون تغییر دوباره بفرستید."))
            }
        }
        // A reused idempotency key can return an earlier order. Any field that differs from this
        // request, such as a different recipient, rejects it. Notes are compared after trimming,
        // matching what was sent.
        if (committed.userId != userId ||
            committed.productId != productId ||
            committed.recipientId != normalizedRecipientId ||
            committed.notes != notes.trim() ||
            committed.priceMinor != expectedPriceMinor ||
            committed.currency != expectedCurrency.code
        ) {
            throw IllegalArgumentException("این درخواست قبلاً با معلومات دیگری ثبت شده است. تاریخچهٔ سفارش‌ها را بررسی کنید.")
        }
        val remoteOrder = OrderEntity(
            committed.id,
            committed.orderNumber,
            committed.userId,
            committed.productId,
            committed.productTitle,
            committed.packageLabel,
            committed.serviceType,
            committed.recipientId,
            committed.notes,
            committed.currency,
            committed.priceMinor,
            committed.status,
            committed.rejectionReason,
            committed.idempotencyKey,
            committed.imageKey,
            serverEpochMs(committed.createdAt),
            serverEpochMs(committed.updatedAt)
        )
        // The order is stored before syncing so it is present locally even if a later sync throws.
        dao.upsertOrders(listOf(remoteOrder))
        syncUserOrdersAndWallet(userId)
        syncUserLedger(userId)
        // The order is re-read after the syncs so any server-side status update wins. The mapped
        // RPC result is used if the row is absent.
        dao.getOrderById(committed.id)?.toDomain() ?: remoteOrder.toDomain()
    }

}
