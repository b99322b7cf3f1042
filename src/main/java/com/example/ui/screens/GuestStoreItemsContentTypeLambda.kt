/*
 * Turns an item content-type function into an index-based one over items.
 */
package com.example.ui.screens

class GuestStoreItemsContentTypeLambda(private val contentType: Function1<Any?, Any?>, private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
