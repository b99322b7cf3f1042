/*
 * Pairs one page of report rows with an optional continuation cursor.
 */
package com.example.data.remote

data class AdminReportPage<T>(override val rows: List<T>, override val nextCursor: ReportCursor?) : ReportPage<T, ReportCursor>
