/*
 * Renders one internet package card by index. It finds the package's game in internetGames by
 * gameId and checks whether the package can be bought against the currency, that game and the
 * active provider ids. The remembered buy callback decides at tap time whether to buy for the
 * phone number typed in or for the user.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.domain.model.Currency
import com.example.domain.model.GameService
import com.example.domain.model.ProductPackage
import com.example.ui.ArianaAppUiState
import com.example.ui.components.ProductPackageCard
import com.example.ui.components.isAvailableForPurchase

class InternetPackagesItemContent(
    private val items: List<ProductPackage>,
    private val currency: Currency,
    private val internetGames: Map<String, GameService>,
    private val activeProviderIds: Set<String>,
    private val state: ArianaAppUiState,
    private val onBuyWithRecipient: ((ProductPackage, String) -> Unit)?,
    private val phone: MutableState<String>,
    private val onBuyPackage: (ProductPackage) -> Unit
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val pp = items[index]
        // This is null when no game is mapped for this gameId, and that null is passed on to the
        // availability check.
        val game = internetGames[pp.gameId]
        val available = isAvailableForPurchase(pp, currency, game, activeProviderIds)
        // Buys for the entered recipient when a phone number is given, otherwise for the user
        val onBuy = remember(available, state, onBuyWithRecipient, phone, pp, onBuyPackage) {
            {
                if (available && state.isOnline) {
                    // phone.value is read at tap time, so the latest text is used without
                    // rebuilding the lambda. A null recipient handler or a blank number such as "
                    // " falls back to onBuyPackage.
                    if (onBuyWithRecipient != null && phone.value.isNotBlank()) {
                        onBuyWithRecipient.invoke(pp, phone.value)
                    } else {
                        onBuyPackage(pp)
                    }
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
