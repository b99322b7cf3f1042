/*
 * Runs retrieveReports with reset = false over the same loader, row key and state arguments; only
 * this flag differs from reloadReports.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal suspend fun <T, C : Any> loadMoreReports(
    load: suspend (C?) -> ReportPage<T, C>,
    rowKey: (T) -> String,
    isLoading: MutableState<Boolean>,
    loadingFailed: MutableState<Boolean>,
    continuation: MutableState<C?>,
    rows: MutableState<List<T>>
) = retrieveReports(load, rowKey, isLoading, loadingFailed, continuation, rows, reset = false)
