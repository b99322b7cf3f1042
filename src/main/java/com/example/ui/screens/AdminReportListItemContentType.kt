/*
 * Turns a list index into the contentType function's result for that item.
 */
package com.example.ui.screens

internal class AdminReportListItemContentType(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(value: Int): Any? = contentType(items[value])
}
