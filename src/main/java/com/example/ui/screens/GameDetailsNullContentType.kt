/*
 * Content-type function that gives every item the same null type.
 */
package com.example.ui.screens

object GameDetailsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
