/*
 * Key function that ignores its argument and always yields a null key.
 */
package com.example.ui.screens

object GuestStoreItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
