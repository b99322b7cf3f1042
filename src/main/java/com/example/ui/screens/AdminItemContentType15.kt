/*
 * Reads the item at an index and passes it to contentType, returning that result.
 */
package com.example.ui.screens

private class AdminItemContentType15(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {

        return contentType(items[index])

    }

}
