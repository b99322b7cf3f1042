/*
 * Records an admin's credit or debit to a user's wallet and reports the outcome as a Result
 * instead of throwing. Each call first runs requireOnlineForFinancialAction, then branches on
 * remote.isReady: the local path goes through the DAO, and the remote path sends an RPC and then
 * calls syncAdminDatasets. Remote failures are turned into Dari messages. The amount in minor
 * units and the idempotency key are passed through unchanged on both paths.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.remote.AdminAdjustBalanceRpcParams
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.AuthErrorTranslator
import com.example.domain.model.Currency
import java.util.concurrent.CancellationException

class ArianaRepository(
    private val dao: ArianaDao,
    private val remote: JahanRemoteDataSource
) {
    // ─── مدیریت ───────────────────────────────────────────────────────────────
    // Manual balance adjustment by an admin: goes through the remote RPC when it is ready,
    // otherwise checks the wallet currency and applies the adjustment locally.
    suspend fun adminManualBalanceAdjustment(
        adminId: String,
        targetUserId: String,
        amountMinor: Long,
        isCredit: Boolean,
        paymentReference: String,
        notes: String,
        expectedCurrency: Currency,
        idempotencyKey: String
    ): Result<Unit> = runCatching {
        // This runs inside runCatching, so anything it throws ends up as Result.failure and does
        // not reach the caller.
        requireOnlineForFinancialAction()
        if (!remote.isReady) {
            val wallet = dao.getWalletByUserId(targetUserId)
            // If no wallet is found, the left side is null and cannot equal the code, so check
            // throws before any local write happens.
            check(wallet?.currency == expectedCurrency.code) {
                "واحد پولی کیف‌پول با مبلغ وارد‌شده مطابقت ندارد."
            }
            dao.adminManualBalanceAdjustment(
                adminId = adminId,
                targetUserId = targetUserId,
                amount = amountMinor,
                isCredit = isCredit,
                reference = paymentReference,
                notes = notes,
                idempotencyKey = idempotencyKey
            )
        } else {
            try {
                remote.adminAdjustBalanceRpc(
                    AdminAdjustBalanceRpcParams(
                        targetUserId = targetUserId,
                        amount = amountMinor,
                        isCredit = isCredit,
                        reference = paymentReference,
                        notes = notes,
                        idempotencyKey = idempotencyKey,
                        expectedCurrency = expectedCurrency.code
                    )
                )
                syncAdminDatasets()
            } catch (e: CancellationException) {
                // Cancellation is rethrown as is, so it is not rewritten into one of the messages
                // below.
                throw e
            } catch (e: Exception) {
                // A null message becomes empty, which matches no marker and falls through to the
                // generic translated message.
                val message = e.message.orEmpty()
                when {
                    message.contains("CURRENCY_SELECTION_REQUIRED") -> throw IllegalStateException("مشتری هنوز واحد پولی حسابش را انتخاب نکرده است.")
                    message.contains("WALLET_CURRENCY_CHANGED") || message.contains("WALLET_CURRENCY_QUOTE_REQUIRED") -> {
                        // The datasets are synced before throwing, so the retry the message asks
                        // for starts from current wallet data.
                        syncAdminDatasets()
                        throw IllegalStateException("واحد پولی کیف‌پول تغییر کرده است. قبل از ثبت، واحد و مبلغ را دوباره بررسی کنید.")
                    }
                    else -> throw IllegalStateException(
                        AuthErrorTranslator.toDariMessage(
                            e,
                            fallback = "ثبت تعدیل تأیید نشد. دفتر معاملات را پیش از هر تلاش دیگری بررسی کنید."
                        )
                    )
                }
            }
            // This gives the remote branch a Unit value to match the declared Result<Unit>.
            Unit
        }
    }
}
