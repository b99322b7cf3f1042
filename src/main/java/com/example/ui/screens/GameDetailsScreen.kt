/*
 * The packages of one game, each with its buy button; the game's description heads the list.
 *
 * Renders one product package of the game details list as a padded card, chosen by index. It
 * checks whether the package can be bought against the currency, game and active provider ids. It
 * then passes the card a buy callback that checks availability and the online flag again before
 * calling onBuyPackage, so taps on unavailable or offline cards do nothing.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.domain.model.ProductPackage
import com.example.ui.ArianaAppUiState
import com.example.ui.AuthUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.EmptyState
import com.example.ui.components.ProductPackageCard
import com.example.ui.components.isAvailableForPurchase
import com.example.ui.components.isVisibleInCatalog
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography

@Composable
fun GameDetailsScreen(state: ArianaAppUiState, gameId: String, onBack: () -> Unit, onBuyPackage: (ProductPackage) -> Unit) {
    val user = (state.authState as? AuthUiState.Authenticated)?.user ?: return
    val game = state.games.firstOrNull { it.id == gameId }
    // The wallet's currency is preferred over the currency in the user's profile.
    val currency = state.wallet?.currency ?: user.currency
    val activeProviderIds = state.providers.filter { it.isActive }.map { it.id }.toSet()
    val items = state.products.filter { it.gameId == gameId && it.isVisibleInCatalog() }.sortedBy { it.sortOrder }
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = game?.name ?: "جزئیات بازی", subtitle = game?.subtitle, showBack = true, onBackClick = onBack)
        if (game == null || items.isEmpty()) {
            Box(Modifier.padding(ArianaSpacing.ScreenHorizontal)) { EmptyState("بسته‌ای برای نمایش نیست", "برای این خدمت بسته‌ای در کاتالوگ موجود نیست.") }
            return@Column
        }
        LazyColumn(contentPadding = PaddingValues(vertical = 8.dp)) {
            item { Text(game.description, Modifier.padding(horizontal = ArianaSpacing.ScreenHorizontal), style = ArianaTypography.Secondary) }
            items(
                items.size,
                /** Maps a list index to the key of the item at that index. */
                key = { index -> items[index].id },
                /*
                 * Content-type function that gives every item the same null type.
                 */
                contentType = { null }
            ) { index ->
                // The index must be within items, or this lookup throws.
                val productPackage = items[index]
                Box(
                    modifier = Modifier.padding(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 6.dp)
                ) {
                    val available = isAvailableForPurchase(productPackage, currency, game, activeProviderIds)
                    // Buying is only allowed while the package is purchasable and the app is online
                    val onBuy = remember(available, state, onBuyPackage, productPackage) {
                        {
                            // available is captured when the lambda is built, while isOnline is read from
                            // state at tap time.
                            if (available && state.isOnline) {
                                onBuyPackage(productPackage)
                            }
                        }
                    }
                    ProductPackageCard(
                        productPackage,
                        currency,
                        onBuy,
                        isOnline = state.isOnline,
                        isAvailable = available,
                    )
                }
            }
        }
    }
}
