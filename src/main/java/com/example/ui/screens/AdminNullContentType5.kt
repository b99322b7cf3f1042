/*
 * Ignores its argument; the Nothing? return type allows null as its only result.
 */
package com.example.ui.screens

// Content type used when the list gives none: every item maps to null.
@Suppress("unchecked_cast")
private object AdminNullContentType5 : (Any?) -> Any? {
    override fun invoke(value: Any?): Nothing? {
        return null
    }
}
