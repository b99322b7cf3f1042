/*
 * Turns a per-item key function into an index lookup by applying it to items[index].
 */
package com.example.ui.screens

internal class SearchItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
