/*
 * Sends an admin notification either through the remote data source or, when it is not ready, by
 * writing notification rows and an audit entry through the DAO. The method runs inside
 * runCatching, so any failed check or thrown DAO error becomes a failed Result. Every check runs
 * before any write.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.AuditLogEntity
import com.example.data.local.NotificationEntity
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.UserRole
import java.util.UUID
import kotlinx.coroutines.flow.first

class ArianaRepository(
    private val dao: ArianaDao,
    private val remote: JahanRemoteDataSource
) {
    suspend fun adminSendBroadcastNotification(
        adminId: String,
        targetUserId: String?,
        title: String,
        body: String
    ): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val admin = dao.getUserById(adminId)
        // A missing user gives a null role and fails too; past this line admin is smart-cast to
        // non-null, which lets admin.fullName be read below.
        if (admin?.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        if (title.isBlank() || body.isBlank()) throw IllegalArgumentException("عنوان و متن اعلان الزامی است.")
        // Limits apply to trimmed text, so a 120-character title with surrounding spaces still
        // passes.
        if (title.trim().length > 120 || body.trim().length > 2000) throw IllegalArgumentException("عنوان یا متن اعلان بسیار طولانی است.")

        // When the server is available it delivers the notification; local records are only written offline
        if (remote.isReady()) {
            commerceWrite("ارسال اعلان در سرور انجام نشد.") {
                remote.sendAdminNotification(targetUserId, title.trim(), body.trim())
            }
            // Ends runCatching with success and skips all local writes.
            return@runCatching
        }

        val now = System.currentTimeMillis()
        val targetUsers = if (targetUserId != null) {
            // An unknown id yields an empty list: no notifications, but the audit entry is still
            // written.
            listOfNotNull(dao.getUserById(targetUserId))
        } else {
            // Takes one snapshot of the user flow and keeps only customers.
            dao.observeAllUsers().first().filter { it.role == UserRole.CUSTOMER.dbValue }
        }

        // Create in-app notification records
        val notifs = targetUsers.map { user ->
            NotificationEntity(
                UUID.randomUUID().toString(),
                user.id,
                title.trim(),
                body.trim(),
                "admin_broadcast",
                false,
                now
            )
        }
        // Every row shares the same timestamp, now.
        dao.upsertNotifications(notifs)

        // Audit log
        dao.insertAuditLog(
            AuditLogEntity(
                UUID.randomUUID().toString(),
                adminId,
                admin.fullName,
                "SEND_NOTIFICATION",
                "notification",
                targetUserId ?: "all_customers",
                "ارسال اعلان: $title",
                now
            )
        )
    }

}
