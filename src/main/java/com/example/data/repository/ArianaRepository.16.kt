/*
 * Routes an admin's order-status change either to the local DAO or to a remote RPC followed by a
 * dataset sync, and wraps every outcome in a Result.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.remote.AdminUpdateOrderRpcParams
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.AuthErrorTranslator
import com.example.domain.model.OrderStatus

class ArianaRepository(
    private val dao: ArianaDao,
    val remote: JahanRemoteDataSource
) {
    /**
     * Updates an order's status as an admin. The change goes through the remote service when it is
     * ready and to the local database otherwise; any failure is reported as a Result.
     */
    suspend fun adminUpdateOrderStatus(
        adminId: String,
        orderId: String,
        newStatus: OrderStatus,
        note: String
    ): Result<Unit> = runCatching {
        // Runs before the readiness check, so anything it throws fails the Result on both paths.
        requireOnlineForFinancialAction()
        if (!remote.isReady()) {
            dao.adminUpdateOrderStatusAtomically(adminId, orderId, newStatus, note)
            // Leaves runCatching early with success, skipping the RPC and the sync.
            return@runCatching
        }
        try {
            remote.adminUpdateOrderStatusRpc(
                AdminUpdateOrderRpcParams(
                    orderId,
                    newStatus.dbValue,
                    note
                )
            )
            // Runs only after the RPC returns; a sync failure also lands in the catch below.
            syncAdminDatasets()
        } catch (error: Throwable) {
            throw IllegalStateException(
                AuthErrorTranslator.toDariMessage(error, "به\u200cروزرسانی وضعیت سفارش انجام نشد.")
            )
        }
    }

}
