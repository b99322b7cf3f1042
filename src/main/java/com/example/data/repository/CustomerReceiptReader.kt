/*
 * Reads a receipt from a content URI into memory in buffered chunks, throwing
 * IllegalArgumentException when the stream cannot be opened or exceeds the size cap.
 */
package com.example.data.repository

import android.content.ContentResolver
import android.net.Uri
import java.io.ByteArrayOutputStream

// Largest receipt accepted: 5 MiB.
private const val MAX_RECEIPT_BYTES = 5242880

internal suspend fun readCustomerReceiptBytes(resolver: ContentResolver, uri: Uri): ByteArray {
    return resolver.openInputStream(uri)?.use { input ->
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var read = input.read(buffer)
        while (read != -1) {
            // The cap is checked before writing, so the output never holds more than 5242880
            // bytes; exactly 5242880 passes, but 5240000 buffered plus an 8192-byte read fails.
            if (output.size() + read > MAX_RECEIPT_BYTES) {
                throw IllegalArgumentException("حجم رسید نباید بیشتر از ۵ مگابایت باشد.")
            }
            output.write(buffer, 0, read)
            read = input.read(buffer)
        }
        output.toByteArray()
    } ?: throw IllegalArgumentException("رسید خوانده نشد. تصویر را دوباره انتخاب کنید.")
}
