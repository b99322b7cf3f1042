/*
 * Defines a function that ignores its argument and always returns null.
 */
package com.example.ui.screens

private val AssistanceItemsDefault: (Any?) -> Nothing? = { null }
