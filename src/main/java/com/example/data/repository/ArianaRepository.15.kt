package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.remote.AccountAssistanceOperator
import com.example.data.remote.AdminReviewDepositRpcParams
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.AuthErrorTranslator
import com.example.domain.model.DepositRequest
import com.example.domain.model.UserRole

// Admin deposit operations: downloading a deposit receipt and reviewing a deposit
// request. Members used here that are declared elsewhere in this class:
//   private suspend fun requireOnlineForFinancialAction()
//   private suspend fun <T> commerceWrite(fallback: String, action: suspend () -> T): T
//   private suspend fun syncAdminDatasets(): List<ManagerOrderArrival>
class ArianaRepository(
    private val dao: ArianaDao,
    val remote: JahanRemoteDataSource,
) {
    suspend fun adminDownloadReceipt(
        managerId: String,
        request: DepositRequest
    ): Result<ByteArray> {
        return runCatching {
            requireOnlineForFinancialAction()
            val manager = dao.getUserById(managerId)
            // Only an active admin with a verified two-step session may see receipts.
            require(
                remote.isReady() &&
                    manager?.role == UserRole.ADMIN.dbValue &&
                    manager.isActive &&
                    AccountAssistanceOperator(managerId).hasVerifiedSession()
            ) {
                "برای دیدن رسید، ورود دومرحله\u200cای مدیر را تأیید کنید."
            }
            val receiptUri = request.receiptUri ?: ""
            val ownerPrefix = request.userId + "/"
            val fileName = receiptUri.removePrefix(ownerPrefix)
            // The receipt must sit directly in the depositor's folder and be an image file.
            require(
                receiptUri.startsWith(ownerPrefix) &&
                    Regex(
                        "[a-zA-Z0-9_-][a-zA-Z0-9._-]{0,150}\\.(jpg|jpeg|png|webp)",
                        RegexOption.IGNORE_CASE
                    ).matches(fileName)
            ) {
                "مسیر رسید معتبر نیست."
            }
            commerceWrite("دریافت رسید از سرور ممکن نشد.") {
                remote.downloadPrivateReceipt(receiptUri)
            }
        }
    }

    suspend fun adminReviewDeposit(
        adminId: String,
        depositId: String,
        approve: Boolean,
        adminNote: String
    ): Result<Unit> {
        return runCatching {
            requireOnlineForFinancialAction()
            if (remote.isReady()) {
                try {
                    remote.adminReviewDepositRpc(
                        AdminReviewDepositRpcParams(depositId, approve, adminNote)
                    )

                    syncAdminDatasets()
                } catch (cause: Throwable) {
                    throw IllegalStateException(
                        AuthErrorTranslator.toDariMessage(cause, "بررسی درخواست شارژ انجام نشد.")
                    )
                }
            } else {
                dao.adminReviewDepositRequest(adminId, depositId, approve, adminNote)
            }
            Unit
        }
    }

}
