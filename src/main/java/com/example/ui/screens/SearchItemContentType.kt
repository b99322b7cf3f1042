/*
 * Turns a per-item content-type function into an index lookup, passing a null result through
 * unchanged.
 */
package com.example.ui.screens

internal class SearchItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
