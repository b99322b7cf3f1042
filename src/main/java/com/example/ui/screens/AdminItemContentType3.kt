/*
 * Returns the content type of the item at a given index, possibly null.
 */
package com.example.ui.screens

private class AdminItemContentType3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {

        return contentType(items[index])

    }

}
