/*
 * Content-type function that ignores its argument and always yields null.
 */
package com.example.ui.screens

object GuestStoreItemsNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
