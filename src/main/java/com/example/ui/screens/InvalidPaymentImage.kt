/*
 * Marks a rejected payment image as its own IllegalArgumentException type.
 */
package com.example.ui.screens

internal class InvalidPaymentImage(text: String) : IllegalArgumentException(text)
