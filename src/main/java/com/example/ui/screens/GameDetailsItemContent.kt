/*
 * Renders one product package of the game details list as a padded card, chosen by index. It
 * checks whether the package can be bought against the currency, game and active provider ids. It
 * then passes the card a buy callback that checks availability and the online flag again before
 * calling onBuyPackage, so taps on unavailable or offline cards do nothing.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.domain.model.Currency
import com.example.domain.model.GameService
import com.example.domain.model.ProductPackage
import com.example.ui.ArianaAppUiState
import com.example.ui.components.ProductPackageCard
import com.example.ui.components.isAvailableForPurchase
import com.example.ui.theme.ArianaSpacing

class GameDetailsItemContent(
    private val items: List<ProductPackage>,
    private val currency: Currency,
    private val game: GameService,
    private val activeProviderIds: Set<String>,
    private val state: ArianaAppUiState,
    private val onBuyPackage: (ProductPackage) -> Unit,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must be within items, or this lookup throws.
        val pp = items[index]
        Box(
            modifier = Modifier.padding(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 6.dp)
        ) {
            val available = isAvailableForPurchase(pp, currency, game, activeProviderIds)
            // Buying is only allowed while the package is purchasable and the app is online
            val onBuy = remember(available, state, onBuyPackage, pp) {
                {
                    // available is captured when the lambda is built, while isOnline is read from
                    // state at tap time.
                    if (available && state.isOnline) {
                        onBuyPackage(pp)
                    }
                }
            }
            ProductPackageCard(
                pp,
                currency,
                onBuy,
                isOnline = state.isOnline,
                isAvailable = available,
            )
        }
    }
}
