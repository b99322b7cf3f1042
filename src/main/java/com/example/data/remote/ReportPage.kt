/*
 * One page of report rows with the cursor of the page after it (null on the last page), whatever
 * the cursor's type; the paged report lists load through it.
 */
package com.example.data.remote

interface ReportPage<T, C> {
    val rows: List<T>
    val nextCursor: C?
}
