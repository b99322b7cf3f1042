/*
 * Runs retrieveReports with reset = true over the given loader, row key and list state; only this
 * flag differs from loadMoreReports.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal suspend fun <T, C : Any> reloadReports(
    load: suspend (C?) -> ReportPage<T, C>,
    rowKey: (T) -> String,
    isLoading: MutableState<Boolean>,
    loadingFailed: MutableState<Boolean>,
    continuation: MutableState<C?>,
    rows: MutableState<List<T>>
) = retrieveReports(load, rowKey, isLoading, loadingFailed, continuation, rows, reset = true)
