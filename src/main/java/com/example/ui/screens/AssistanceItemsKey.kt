package com.example.ui.screens

// Maps a lazy-list index to the key of the item at that index.
private fun <T> assistanceItemsKey(key: (T) -> Any, items: List<T>): (Int) -> Any = { index ->
    key(items[index])
}
