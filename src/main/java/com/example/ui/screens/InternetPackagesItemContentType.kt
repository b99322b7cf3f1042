/*
 * Adapts a per-item content-type function to index lookup, and an out-of-range index throws.
 */
package com.example.ui.screens

/** Maps a list index to the content type of the item at that index. */
class InternetPackagesItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
