/*
 * Holds an image's raw bytes with its MIME type and file extension.
 */
package com.example.ui.screens

internal data class PaymentImageInput(val bytes: ByteArray, val mime: String, val extension: String)
