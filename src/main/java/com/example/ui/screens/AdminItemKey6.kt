/*
 * Turns an index into the key the key function gives that item.
 */
package com.example.ui.screens

private class AdminItemKey6(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
