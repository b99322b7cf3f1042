/*
 * Supplies a content-type function that returns null for every item.
 */
package com.example.ui.screens

private object NullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
