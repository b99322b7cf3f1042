/*
 * Adapts a per-item key function to index lookup, and the key function must return non-null.
 */
package com.example.ui.screens

/** Maps a list index to the key of the item at that index. */
class InternetPackagesItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
