/*
 * Declares a repository class that keeps receipt upload records private to itself.
 */
package com.example.data.repository

/**
 * Upload records compare bytes by array identity, because data-class equality does not compare
 * ByteArray contents.
 */
class ArianaRepository {

    /** An uploaded receipt's file name, raw bytes and MIME type. */
    private data class ReceiptUpload(
        val fileName: String,
        val bytes: ByteArray,
        val mimeType: String
    )

}
