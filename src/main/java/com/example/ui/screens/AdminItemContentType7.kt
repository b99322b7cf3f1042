/*
 * Applies the contentType function to the item at the given index.
 */
package com.example.ui.screens

private class AdminItemContentType7(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {

        return contentType(items[index])

    }

}
