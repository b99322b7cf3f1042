/*
 * Keeps a local cache of one user's orders, order status history, wallet, ledger and deposit
 * records in step with the remote data source. Each method fetches remote records, maps them to
 * cache entities with serverEpochMs converting server timestamps, and writes them through the DAO.
 * Failures are swallowed, so the cache keeps its previous contents.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.LedgerTransactionEntity
import com.example.data.local.OrderEntity
import com.example.data.local.OrderStatusHistoryEntity
import com.example.data.local.UserPreferencesStore
import com.example.data.local.WalletEntity
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.SupabaseLedgerDto
import com.example.data.remote.serverEpochMs
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class ArianaRepository(
    private val dao: ArianaDao,
    private val prefs: UserPreferencesStore,
    private val remote: JahanRemoteDataSource,
    private val isOnline: Flow<Boolean>
) {

    /**
     * isCredit is true only when direction equals "credit" exactly; any other value, including a
     * different letter case, maps to false.
     */
    private fun SupabaseLedgerDto.toCacheEntity() = LedgerTransactionEntity(
        id = id,
        userId = userId,
        walletId = walletId,
        type = type,
        amountMinor = amountMinor,
        isCredit = direction == "credit",
        currency = currency,
        balanceBeforeMinor = balanceBeforeMinor,
        balanceAfterMinor = balanceAfterMinor,
        referenceId = referenceId,
        description = description,
        createdBy = createdBy,
        idempotencyKey = idempotencyKey,
        createdAt = serverEpochMs(createdAt)
    )

    suspend fun refreshOrderHistory(orderId: String) {
        // Does nothing unless the remote is ready and the first value of isOnline is true; first()
        // suspends until that flow emits.
        if (!remote.isReady() || !isOnline.first()) return
        try {
            dao.insertOrderHistories(remote.fetchOrderHistory(orderId).map {
                OrderStatusHistoryEntity(it.id, it.orderId, it.fromStatus, it.toStatus, it.changedBy, it.note, serverEpochMs(it.createdAt))
            })
        } catch (err: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops; every other exception
            // is dropped.
            throw err
        } catch (err: Exception) {
            // Refresh failures are ignored; the cached history stays as it is.
        }
    }

    private suspend fun syncUserOrdersAndWallet(userId: String) {
        // A failure at any step ends the block, so the wallet may already be written while orders
        // and the sync time are not.
        runCatching {
            // A null wallet skips the insert, and the stored timestamp comes from the local clock,
            // not the server.
            remote.fetchUserWallet(userId)?.let { wallet ->
                dao.insertWallet(WalletEntity(wallet.id, wallet.userId, wallet.currency, wallet.balanceMinor, System.currentTimeMillis()))
            }
            // An empty order list skips the upsert, so this path never clears cached orders.
            remote.fetchUserOrders(userId).map {
                OrderEntity(it.id, it.orderNumber, it.userId, it.productId, it.productTitle, it.packageLabel,
                    it.serviceType, it.recipientId, it.notes, it.currency, it.priceMinor, it.status,
                    it.rejectionReason, it.idempotencyKey, it.imageKey, serverEpochMs(it.createdAt), serverEpochMs(it.updatedAt))
            }.takeIf { it.isNotEmpty() }?.let { dao.upsertOrders(it) }
            // The sync time is stored only after both the wallet and order steps finish without
            // throwing.
            prefs.setLastSync(System.currentTimeMillis())
        }
    }

    private suspend fun syncUserLedger(userId: String) {
        runCatching {
            remote.fetchUserLedger(userId).map { it.toCacheEntity() }
                .takeIf { it.isNotEmpty() }?.let { dao.upsertLedgerEntries(it) }
        }
    }

    private suspend fun syncUserDeposits(userId: String) {
        runCatching {
            // This runs apart from the ledger sync, so a failure in one does not block the other.
            remote.fetchUserDeposits(userId).map { it.toCacheEntity() }
                .takeIf { it.isNotEmpty() }?.let { dao.upsertDepositRequests(it) }
        }
    }

}
