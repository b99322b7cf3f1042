/*
 * Holds finance summary rows and an error flag; rows default null, error false.
 */
package com.example.ui.screens

import com.example.data.remote.FinancialSummaryRow

private data class FinanceLoad(
    val rows: List<FinancialSummaryRow>? = null,
    val error: Boolean = false
)
