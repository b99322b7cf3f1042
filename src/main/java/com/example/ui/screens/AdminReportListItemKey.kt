/*
 * Turns a list index into the key function's result for items[index].
 */
package com.example.ui.screens

internal class AdminReportListItemKey(private val key: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(value: Int): Any? = key(items[value])
}
