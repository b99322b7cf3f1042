package com.example.ui.screens

private class InvalidPaymentImage(text: String) : IllegalArgumentException(text)
