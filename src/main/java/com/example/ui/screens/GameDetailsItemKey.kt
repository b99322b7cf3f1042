/*
 * Adapts a per-item key function so keys are looked up by list index.
 */
package com.example.ui.screens

/** Maps a list index to the key of the item at that index. */
class GameDetailsItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
