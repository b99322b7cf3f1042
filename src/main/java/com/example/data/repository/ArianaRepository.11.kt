/*
 * Validates a customer deposit request and records it, returning a Result so that any thrown error
 * becomes a failure. Input checks run first. If the remote source is not ready, the request is
 * written to the local DAO with a pending status and a notification. Otherwise the receipt is
 * read, and an existing remote record under the request id is reused, or the receipt is uploaded
 * and a new request is submitted. The returned record is then checked against the inputs before it
 * is cached locally.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.DepositRequestEntity
import com.example.data.local.NotificationEntity
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.AuthErrorTranslator
import com.example.domain.model.DepositRequest
import com.example.domain.model.DepositStatus
import java.util.UUID
import java.util.concurrent.CancellationException

class ArianaRepository(private val dao: ArianaDao, private val remote: JahanRemoteDataSource) {

    /**
     * requestId works as an idempotency key: a retry with the same id finds the stored remote
     * request instead of submitting a second one.
     */
    suspend fun submitDepositRequest(
        userId: String,
        amountMinor: Long,
        paymentReference: String,
        notes: String,
        receiptUri: String?,
        requestId: String,
        paymentMethodId: String,
        methodRevision: Int
    ): Result<DepositRequest> = runCatching {
        requireOnlineForFinancialAction()
        if (amountMinor <= 0) throw IllegalArgumentException("مبلغ معتبر وارد کنید.")
        val user = dao.getUserById(userId) ?: error("کاربر یافت نشد.")
        val now = System.currentTimeMillis()
        val reference = paymentReference.trim()
        // The trimmed reference must be 3 to 120 characters inclusive; for example "  AB  " trims
        // to length 2 and is rejected.
        if (reference.length !in 3..120) throw IllegalArgumentException("شماره پیگیری یا مرجع پرداخت را وارد کنید.")

        // Without a ready remote the request is only stored locally.
        if (!remote.isReady()) {
            val entity = DepositRequestEntity(
                id = requestId, userId = userId, userName = user.fullName, currency = user.currency,
                amountMinor = amountMinor, paymentReference = reference, notes = notes.trim(),
                receiptUrl = receiptUri, status = DepositStatus.PENDING.dbValue,
                reviewedBy = null, createdAt = now, reviewedAt = null
            )
            if (!remote.isReady()) {
                dao.insertDepositRequest(entity)
                dao.insertNotification(NotificationEntity(UUID.randomUUID().toString(), userId, "درخواست شارژ ثبت شد", "درخواست شارژ شما با موفقیت ثبت شد و پس از تایید مدیر به موجودی اضافه می\u200cشود.", "deposit_submitted", false, now))
            }
            return@runCatching entity.toDomain()
        }

        val receipt = receiptUri?.let {
            try {
                readCustomerReceipt(it, requestId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error(AuthErrorTranslator.toDariMessage(e, "عکس رسید خوانده نشد؛ دوباره از گالری انتخاب کنید."))
            }
        }
        // The expected path is the user id, a slash and the receipt file name, for example
        // "u1/r.jpg". It is null when no receipt was given, so a stored record that has any
        // receipt url then fails the check.
        val expectedReceiptUrl = receipt?.let { "$userId/${it.fileName}" }
        val dto = try {
            remote.fetchDepositRequest(userId, requestId) ?: run {
                // The receipt is uploaded only when no remote record exists, so a retry does not
                // upload it again.
                val uploadedUrl = receipt?.let { uploadCustomerReceipt(userId, it) }
                remote.submitDepositRequest(
                    requestId = requestId,
                    paymentMethodId = paymentMethodId,
                    paymentMethodRevision = methodRevision,
                    amountMinor = amountMinor,
                    paymentReference = reference,
                    notes = notes.trim(),
                    receiptUrl = uploadedUrl
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error(AuthErrorTranslator.toDariMessage(e, "ثبت درخواست شارژ ناموفق بود."))
        }
        // A stored request under the same id must match what was submitted.
        val snapshot = dto.paymentMethodSnapshot
        // The comparison uses the trimmed reference and trimmed notes. A missing snapshot yields a
        // null revision, which makes the check fail.
        val echoAccepted = dto.userId == userId &&
            dto.amountMinor == amountMinor &&
            dto.paymentMethodId == paymentMethodId &&
            snapshot?.revision == methodRevision &&
            dto.paymentReference == reference &&
            dto.notes == notes.trim() &&
            dto.receiptUrl == expectedReceiptUrl
        if (!echoAccepted) {
            throw IllegalArgumentException("درخواست قبلی با همین شناسه ثبت شده است. تاریخچه\u0654 شارژ را بررسی کنید.")
        }
        // Only a record that passed the check reaches the local cache.
        val entity = dto.toCacheEntity()
        dao.upsertDepositRequests(listOf(entity))
        entity.toDomain()
    }

}
