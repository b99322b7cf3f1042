/*
 * Reads the item at the given list position and returns whatever the supplied key function yields
 * for that item.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

// Maps an item index to the key of that item
class `OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$2`(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
