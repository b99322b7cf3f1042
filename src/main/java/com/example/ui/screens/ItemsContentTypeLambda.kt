/*
 * Adapts a per-row content-type function into an index-based one, so indexes outside items throw.
 */
package com.example.ui.screens

import com.example.data.remote.FinancialSummaryRow

private class ItemsContentTypeLambda(
    private val contentType: (FinancialSummaryRow) -> Any?,
    private val items: List<FinancialSummaryRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
