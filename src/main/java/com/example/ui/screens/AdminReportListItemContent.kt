/*
 * Bridges index-based lazy-list item rendering to a composable that takes the item itself; the
 * items list is fixed at construction.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Renders the row at the given index with displayRow.
internal class AdminReportListItemContent(
    private val items: List<Any>,
    private val displayRow: @Composable (Any) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        displayRow(items[index])
    }
}
