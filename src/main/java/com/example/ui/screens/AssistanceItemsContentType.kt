package com.example.ui.screens

// Maps a lazy-list index to the content type of the item at that index.
private fun <T> assistanceItemsContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? = { index ->
    contentType(items[index])
}
