/*
 * Enables or disables a customer account on behalf of an admin, and returns the outcome as a
 * Result. When the remote source is ready, the change goes to the server, admin datasets are
 * synced, and the local row is then copied from the server's profile. Otherwise the change is
 * written only to the local DAO, together with an audit-log entry.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.AuditLogEntity
import com.example.data.remote.AccountAssistanceOperator
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.UserRole
import java.util.UUID

class ArianaRepository(
    private val dao: ArianaDao,
    private val remote: JahanRemoteDataSource
) {

    /**
     * runCatching turns every throw below, including role and mismatch checks, into a failed
     * Result instead of propagating it.
     */
    suspend fun adminToggleUserActive(adminId: String, userId: String, active: Boolean, requestId: String): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val adminUser = dao.getUserById(adminId)
        // Rejects an unknown admin ID as well as an existing user whose role is not the admin
        // value.
        if (adminUser == null || adminUser.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        if (adminId == userId) throw IllegalArgumentException("مدیر نمی‌تواند حساب خود را غیرفعال کند.")
        if (remote.isReady()) {
            // Server changes require an active admin with a verified two-step session
            if (
                !adminUser.isActive ||
                !AccountAssistanceOperator(adminId).hasVerifiedSession()
            ) {
                throw IllegalArgumentException("برای تغییر وضعیت مشتری، ورود دومرحله‌ای مدیر را تأیید کنید.")
            }
            val targetBefore = commerceWrite(
                "تغییر وضعیت حساب در سرور انجام نشد."
            ) { remote.adminSetCustomerActive(userId, active, requestId) }
            syncAdminDatasets()
            // Re-read the profile so the local copy mirrors the server's actual state
            val targetActual = commerceWrite(
                "برای تأیید وضعیت، معلومات حساب را دوباره از سرور بگیرید."
            ) { remote.fetchProfile(userId)?.isActive ?: error("No current profile response") }
            // The local flag is stored before the mismatch check, so local state follows the
            // server even when the call then fails.
            dao.setUserActive(userId, targetActual)
            // Example: a request with active=false where the fetched profile reports true fails
            // here, and the local row keeps true.
            if (targetBefore != active || targetActual != active) {
                throw IllegalStateException("وضعیت فعلی حساب با درخواست متفاوت است. معلومات تازهٔ حساب را بررسی کنید.")
            }
        } else {
            // This local-only branch is the only one that writes an audit log in this method.
            dao.setUserActive(userId, active)
            dao.insertAuditLog(
                AuditLogEntity(
                    id = UUID.randomUUID().toString(),
                    actorId = adminId,
                    actorName = adminUser.fullName,
                    action = if (active) "USER_ENABLED" else "USER_DISABLED",
                    targetType = "user",
                    targetId = userId,
                    description = (if (active) "فعال‌سازی حساب کاربر " else "غیرفعال‌سازی حساب کاربر ") + userId,
                    timestamp = System.currentTimeMillis()
                )
            )
        }
    }

}
