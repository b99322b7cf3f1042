/*
 * A stateless singleton that ignores its argument, so every caller shares one instance.
 */
package com.example.ui.screens

// Default per-item lambda that yields null for every item.
internal object SearchNullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
