/*
 * Returns the key function's result for the item stored at the requested position of the captured
 * list.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

// Maps an item index to the key of that item
class `OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$6`(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
