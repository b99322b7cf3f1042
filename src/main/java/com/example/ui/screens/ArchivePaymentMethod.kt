/*
 * Archives one payment method remotely, then resets the shared UI state whatever the outcome.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.example.data.remote.PaymentMethodDto
import com.example.data.remote.PaymentMethodsRemote

import java.util.concurrent.CancellationException

internal suspend fun archivePaymentMethod(
    remote: PaymentMethodsRemote,
    userId: String,
    method: PaymentMethodDto,
    archiveState: MutableState<PaymentMethodDto?>,
    failureState: MutableState<String?>,
    busyState: MutableState<Boolean>,
    refreshState: MutableIntState,
) {
    try {
        remote.archive(userId, method)
        archiveState.value = null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        archiveState.value = null
        failureState.value = "بایگانی تأیید نشد. فهرست را بررسی کنید."
    } finally {
        busyState.value = false
        refreshState.intValue = refreshState.intValue + 1
    }
}
