/*
 * Adapts a per-row key function into an index-based one over a fixed row list.
 */
package com.example.ui.screens

import com.example.data.remote.FinancialSummaryRow

private class ItemsKeyLambda(
    private val key: (FinancialSummaryRow) -> Any?,
    private val items: List<FinancialSummaryRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
