/*
 * Mirrors remote user, wallet, order, deposit and notification records into the local cache
 * through the DAO. The public refresh runs three checks in turn (remote ready, device online,
 * session verified) and returns at the first one that fails. Only when all three pass does it sync
 * the catalog and then the admin datasets. Each shown sync fetches remote records, maps them to
 * entities and writes them, skipping the write when a fetch returns nothing.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.NotificationEntity
import com.example.data.local.OrderEntity
import com.example.data.local.UserEntity
import com.example.data.local.WalletEntity
import com.example.data.remote.AccountAssistanceOperator
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.serverEpochMs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class ArianaRepository(
    private val dao: ArianaDao,
    private val remote: JahanRemoteDataSource,
    private val connectivity: ConnectivityObserver
) {
    /**
     * Read once per refresh with first(), so only its current value is checked.
     */
    private val isOnline: Flow<Boolean> = connectivity.isOnline

    private suspend fun syncNotifications(userId: String) {
        // Any exception from the fetch or the write is swallowed, leaving the cached notifications
        // as they were.
        runCatching {
            remote.fetchNotifications(userId).map { dto ->
                NotificationEntity(
                    id = dto.id,
                    userId = dto.userId,
                    title = dto.title,
                    body = dto.body,
                    type = dto.type,
                    isRead = dto.isRead,
                    createdAtEpochMs = dto.createdAt.serverEpochMs()
                )
            }.takeIf { it.isNotEmpty() }?.let { dao.upsertNotifications(it) }
        }
    }

    /**
     * Pulls the managed catalog and admin datasets only when the remote source is ready,
     * the device is online and the session is verified.
     */
    suspend fun refreshVerifiedAdminData(userId: String) {
        if (!remote.isReady) return
        if (!isOnline.first()) return
        // The session check builds a fresh operator per call from the given user id.
        val assistance = AccountAssistanceOperator(userId)
        if (!assistance.hasVerifiedSession()) return
        // Catalog sync always runs before the admin datasets.
        syncCatalogFromSupabase()
        syncAdminDatasets()
    }

    /** Returns the synced orders as arrivals, or null when any step fails. */
    private suspend fun syncAdminDatasets(): List<ManagerOrderArrival>? =
        runCatching {
            // Captured once, so every user and wallet row from this pass gets the same
            // updatedAtEpochMs.
            val now = System.currentTimeMillis()
            // Steps run in order: profiles, wallets, orders, deposits. If an earlier fetch throws,
            // the later ones never run, but rows already written stay. For example, a wallet
            // failure keeps the new users and yields null.
            remote.fetchAllProfiles().map { dto ->
                UserEntity(
                    id = dto.id,
                    fullName = dto.fullName,
                    phone = dto.phone,
                    email = dto.email,
                    passwordHash = "",
                    role = dto.role,
                    currency = dto.currency,
                    isActive = dto.isActive,
                    avatarUrl = dto.avatarUrl,
                    updatedAtEpochMs = now
                )
            }.takeIf { it.isNotEmpty() }?.let { dao.insertUsers(it) }

            remote.fetchAllWallets().map { dto ->
                WalletEntity(
                    id = dto.id,
                    userId = dto.userId,
                    currency = dto.currency,
                    balanceMinor = dto.balanceMinor,
                    updatedAtEpochMs = now
                )
            }.takeIf { it.isNotEmpty() }?.let { dao.insertWallets(it) }

            // Kept in a local value because the list is both stored and turned into the returned
            // arrivals.
            val orders = remote.fetchAllOrders().map { dto ->
                OrderEntity(
                    id = dto.id,
                    orderNumber = dto.orderNumber,
                    userId = dto.userId,
                    productId = dto.productId,
                    productTitle = dto.productTitle,
                    packageLabel = dto.packageLabel,
                    serviceType = dto.serviceType,
                    recipientId = dto.recipientId,
                    notes = dto.notes,
                    currency = dto.currency,
                    priceMinor = dto.priceMinor,
                    status = dto.status,
                    rejectionReason = dto.rejectionReason,
                    idempotencyKey = dto.idempotencyKey,
                    imageKey = dto.imageKey,
                    createdAtEpochMs = dto.createdAt.serverEpochMs(),
                    updatedAtEpochMs = dto.updatedAt.serverEpochMs()
                )
            }
            // An empty list returns null from takeIf, so the DAO is not called and existing orders
            // stay cached.
            orders.takeIf { it.isNotEmpty() }?.let { dao.upsertOrders(it) }

            remote.fetchAllDeposits().map { it.toCacheEntity() }.takeIf { it.isNotEmpty() }?.let {
                dao.upsertDepositRequests(it)
            }

            // Marks only "pending" and "processing" as actionable. A "pending" order gives true,
            // while any other status gives false.
            orders.map { order ->
                ManagerOrderArrival(
                    orderId = order.id,
                    createdAtEpochMs = order.createdAtEpochMs,
                    isActionable = order.status == "pending" || order.status == "processing"
                )
            }
        }.getOrNull()

}
