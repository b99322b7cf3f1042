/*
 * One shared instance serves every call, since it holds no state and returns null.
 */
package com.example.ui.screens

// Content type used when the list gives none: every item maps to null.
@Suppress("unchecked_cast")
private object AdminNullContentType17 : (Any?) -> Any? {
    override fun invoke(value: Any?): Nothing? {
        return null
    }
}
