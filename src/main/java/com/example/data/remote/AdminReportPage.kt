/*
 * Pairs one page of report rows with an optional continuation cursor.
 */
package com.example.data.remote

data class AdminReportPage<T>(val rows: List<T>, val nextCursor: ReportCursor?)
