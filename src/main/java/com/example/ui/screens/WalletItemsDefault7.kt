/*
 * Looks up the item at the requested index and hands it to the captured content-type function,
 * returning that function's result.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

// Maps an item index to the content type of that item
class `OrdersAndWalletScreensKt$WalletScreen$lambda$1$0$$inlined$items$default$7`(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
