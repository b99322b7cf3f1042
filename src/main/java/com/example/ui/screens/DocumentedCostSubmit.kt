/*
 * Submits a documented cost through the jahan_cost RPC, closing the form and rotating the
 * idempotency key on success, or setting an error and readiness flag on failure.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.remote.JahanApi

import java.util.UUID

internal suspend fun documentedCostSubmit(
    amount: Long?, product: String, orderId: String,
    unit: MutableState<String>, key: MutableState<String>, reference: MutableState<String>,
    prior: MutableState<String>, opened: MutableState<Boolean>,
    error: MutableState<String>, ready: MutableState<Boolean>,
) {
    try {
        JahanApi.rpc("jahan_cost", documentedCostArgs(product, orderId, unit, key, reference, prior, amount))
        opened.value = false
        // A fresh idempotency key for the next submission.
        key.value = UUID.randomUUID().toString()
    } catch (e: Exception) {
        error.value = "ثبت تأیید نشد. سند را دوباره بررسی کنید."
        // The key is left unchanged on failure, so a retry reuses it.
        ready.value = true
    }
}
