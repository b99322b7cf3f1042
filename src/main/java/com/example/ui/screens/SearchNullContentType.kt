/*
 * A stateless singleton that ignores its argument, so every item gets the same null content type.
 */
package com.example.ui.screens

// Default per-item lambda that yields null for every item.
internal object SearchNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
