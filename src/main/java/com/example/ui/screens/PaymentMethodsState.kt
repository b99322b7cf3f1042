/*
 * Holds payment method rows plus loading and failure flags for display.
 */
package com.example.ui.screens

import com.example.data.remote.PaymentMethodDto

data class PaymentMethodsState(
    val rows: List<PaymentMethodDto> = emptyList(),
    val loading: Boolean = false,
    val failed: Boolean = false
)
