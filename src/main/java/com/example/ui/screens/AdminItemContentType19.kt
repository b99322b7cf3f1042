/*
 * Gives the contentType result, which may be null, for the item at an index.
 */
package com.example.ui.screens

private class AdminItemContentType19(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {

        return contentType(items[index])

    }

}
