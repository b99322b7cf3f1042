/*
 * Resolves an index to its item, then applies the key function.
 */
package com.example.ui.screens

private class AdminItemKey18(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
