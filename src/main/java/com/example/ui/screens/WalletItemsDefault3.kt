/*
 * Reads the item at the given position and returns the supplied content-type function's result;
 * both the list and function are fixed at construction.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

// Maps an item index to the content type of that item
class `OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$3`(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
