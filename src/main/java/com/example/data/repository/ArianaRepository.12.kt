/*
 * Reads a customer's receipt image from a content URI, checks its type and dimensions, and names
 * it from the request id plus an image digest. The upload tolerates a failed call by downloading
 * the stored copy and comparing it byte for byte. Remote deposit records are mapped to local cache
 * entities. The notification methods update the local cache only after the remote call succeeds,
 * or without calling the remote at all when the remote source is not ready.
 */
package com.example.data.repository

import android.content.ContentResolver
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.example.data.local.ArianaDao
import com.example.data.local.DepositRequestEntity
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.SupabaseDepositDto
import com.example.data.remote.serverEpochMs
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Arrays
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class ArianaRepository(
    private val context: Context,
    private val dao: ArianaDao,
    internal val remote: JahanRemoteDataSource,
    private val isOnline: Flow<Boolean>,
) {

    private suspend fun readCustomerReceipt(
        rawUri: String,
        requestId: String,
    ): ReceiptUpload {
        val uri = Uri.parse(rawUri)
        // Only content URIs pass. Any other scheme makes require throw IllegalArgumentException
        // with the given message.
        require(uri.scheme == ContentResolver.SCHEME_CONTENT) { "عکس رسید را دوباره از گالری انتخاب کنید." }

        val resolver = context.contentResolver
        val type = resolver.getType(uri)
        // The extension comes from the resolver's MIME type. A null or unlisted type throws, so
        // later code can rely on type being one of the three.
        val extension = when (type) {
            "image/jpeg" -> "jpg"
            "image/png" -> "png"
            "image/webp" -> "webp"
            else -> throw IllegalArgumentException("فرمت مجاز رسید JPEG، PNG یا WebP است.")
        }
        // The whole file is buffered in memory on the IO dispatcher. If openInputStream returns
        // null, the call throws.
        val originalBytes = withContext(Dispatchers.IO) {
            resolver.openInputStream(uri)?.use { input ->
                ByteArrayOutputStream().also { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    do {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                    } while (true)
                }.toByteArray()
            } ?: throw IllegalArgumentException("فایل رسید در دسترس نیست. دوباره تلاش کنید.")
        }
        require(originalBytes.isNotEmpty()) { "تصویر رسید خالی است." }

        // With inJustDecodeBounds set, only the header is decoded, so outWidth, outHeight and
        // outMimeType are filled without allocating a bitmap. Bytes that cannot be decoded fail
        // the range check. Requiring outMimeType to equal the resolver type rejects, for example,
        // PNG bytes labelled image/jpeg.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.size, bounds)
        require(bounds.outWidth in 1..16000 &&
            bounds.outHeight in 1..16000 &&
            bounds.outMimeType == type) {
            "تصویر رسید معتبر نیست یا ابعاد آن بیش از حد است."
        }

        // Deterministic name: the same request and the same image always give the same file name.
        val originalDigest = MessageDigest.getInstance("SHA-256").digest(originalBytes)
        val requestBytes = requestId.toByteArray(StandardCharsets.UTF_8)
        // nameUUIDFromBytes is deterministic, so retrying the same request with the same image
        // targets the same file name rather than a new one.
        val stableName = UUID.nameUUIDFromBytes(requestBytes + originalDigest).toString()
        return ReceiptUpload(
            "$stableName.$extension",
            originalBytes,
            checkNotNull(type),
        )
    }

    private suspend fun uploadCustomerReceipt(userId: String, receipt: ReceiptUpload): String {
        // On success the result is whatever remote.uploadReceipt returns. On the fallback path it
        // is the built path "userId/fileName".
        return try {
            remote.uploadReceipt(userId, receipt.fileName, receipt.bytes, receipt.mimeType)
        } catch (cancel: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine is not mistaken for an upload
            // failure.
            throw cancel
        } catch (originalError: Exception) {
            // The upload may have been stored despite the error; accept it if the stored bytes match.
            val path = "$userId/${receipt.fileName}"
            val stored = try {
                Arrays.equals(remote.downloadPrivateReceipt(path), receipt.bytes)
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (downloadError: Exception) {
                // Any download error counts as not stored, which leads to the
                // IllegalStateException below.
                false
            }
            if (!stored) throw IllegalStateException("بارگذاری رسید انجام نشد. دوباره تلاش کنید.")
            path
        }
    }

    /**
     * Timestamps are converted with serverEpochMs. A null reviewedAt stays null.
     */
    private fun SupabaseDepositDto.toCacheEntity(): DepositRequestEntity =
        DepositRequestEntity(
            id = id,
            userId = userId,
            userName = userName,
            currency = currency,
            amountMinor = amountMinor,
            paymentReference = paymentReference,
            notes = notes,
            receiptUrl = receiptUrl,
            status = status,
            adminNote = adminNote,
            createdAtEpochMs = createdAt.serverEpochMs(),
            reviewedAtEpochMs = reviewedAt?.serverEpochMs(),
        )

    suspend fun markNotificationRead(id: String) {
        if (remote.isReady) {
            // When the remote is ready but offline, or the remote call fails, the method returns
            // without touching the local row, so local and remote read state stay the same.
            if (!isOnline.first()) return
            runCatching { remote.markNotificationRead(id) }
                .onFailure { return }
        }
        dao.markNotificationRead(id)
    }

    suspend fun markAllNotificationsRead(userId: String) {
        if (remote.isReady) {
            // The same rule as markNotificationRead, applied to every notification of userId.
            if (!isOnline.first()) return
            runCatching { remote.markAllNotificationsRead(userId) }
                .onFailure { return }
        }
        dao.markAllNotificationsRead(userId)
    }

}
