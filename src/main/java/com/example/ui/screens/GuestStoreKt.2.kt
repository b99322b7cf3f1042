/*
 * Builds the guest store screen's scrollable body and handles bottom-nav taps. The caller owns the
 * filter state holders and passes them down by reference, so a write made here, such as clearing
 * the category, causes Compose to recompose the readers of that state.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.components.BottomNavTab

// Home clears the selected category; every other tab goes through the navigation callback.
private fun guestStoreOnBottomNavTabSelected(
    onNavigateToLogin: (String?) -> Unit,
    selectedCategory: MutableState<String?>,
    tab: BottomNavTab,
) {
    if (tab == BottomNavTab.HOME) {
        // Only the state changes here, with no navigation.
        selectedCategory.value = null
    } else {
        // The tab itself is not forwarded, so every non-Home tab produces the same callback with a
        // null argument.
        onNavigateToLogin(null)
    }
}

/**
 * Fills the available space inset by the caller's paddingValues, adds 16dp horizontal and 8dp
 * vertical content padding, and leaves 12dp between items.
 */
@Composable
private fun guestStoreBody(
    stores: List<Any>,
    categories: List<String>,
    sortOptions: List<String>,
    selectedCategory: MutableState<String?>,
    searchQuery: MutableState<String>,
    sortOption: MutableState<String>,
    minRating: MutableIntState,
    selectedRiskLevel: MutableState<String?>,
    selectedApproval: MutableState<String?>,
    onNavigateToLogin: (String?) -> Unit,
    paddingValues: PaddingValues,
) {
    LazyColumn(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(paddingValues),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Every state holder is forwarded unchanged, so the items read and write the same state
        // objects as this screen.
        guestStoreItems(
            stores = stores,
            categories = categories,
            sortOptions = sortOptions,
            onNavigateToLogin = onNavigateToLogin,
            selectedCategory = selectedCategory,
            searchQuery = searchQuery,
            sortOption = sortOption,
            minRating = minRating,
            selectedRiskLevel = selectedRiskLevel,
            selectedApproval = selectedApproval,
        )
    }
}
