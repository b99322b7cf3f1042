/*
 * Gives every item the same null content type.
 */
package com.example.ui.screens

object InternetPackagesNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
