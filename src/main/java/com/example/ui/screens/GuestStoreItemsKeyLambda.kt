/*
 * Turns an item key function into an index-based one over items.
 */
package com.example.ui.screens

class GuestStoreItemsKeyLambda(private val key: Function1<Any?, Any?>, private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
