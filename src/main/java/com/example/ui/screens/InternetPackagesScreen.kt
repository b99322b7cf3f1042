/*
 * The internet packages of every internet service, under a field for the number to buy for.
 *
 * Renders one internet package card by index. It finds the package's game in internetGames by
 * gameId and checks whether the package can be bought against the currency, that game and the
 * active provider ids. The remembered buy callback decides at tap time whether to buy for the
 * phone number typed in or for the user.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.domain.model.ProductPackage
import com.example.domain.model.ServiceType
import com.example.ui.ArianaAppUiState
import com.example.ui.AuthUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.AppTextField
import com.example.ui.components.EmptyState
import com.example.ui.components.ProductPackageCard
import com.example.ui.components.isAvailableForPurchase
import com.example.ui.components.isVisibleInCatalog
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing

@Composable
fun InternetPackagesScreen(
    state: ArianaAppUiState,
    onBack: () -> Unit,
    onBuyPackage: (ProductPackage) -> Unit,
    onBuyWithRecipient: ((ProductPackage, String) -> Unit)?
) {
    val user = (state.authState as? AuthUiState.Authenticated)?.user ?: return
    // The wallet's currency is preferred over the currency in the user's profile.
    val currency = state.wallet?.currency ?: user.currency
    val internetGames = state.games.filter { it.serviceType == ServiceType.INTERNET_PACKAGE }.associateBy { it.id }
    val activeProviderIds = state.providers.filter { it.isActive }.map { it.id }.toSet()
    val items = state.products.filter { it.gameId in internetGames && it.isVisibleInCatalog() }.sortedBy { it.sortOrder }
    val phone = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "بسته‌های اینترنت", showBack = true, onBackClick = onBack)
        LazyColumn(
            contentPadding = PaddingValues(horizontal = ArianaSpacing.ScreenHorizontal, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            if (onBuyWithRecipient != null) {
                item { AppTextField(phone.value, { phone.value = it }, "شماره موبایل گیرنده", "خالی: برای شمارهٔ خودتان", keyboardType = KeyboardType.Phone, testTag = "internet_phone_input") }
            }
            if (items.isEmpty()) item { EmptyState("بسته‌ای برای نمایش نیست", "بسته‌های اینترنت پس از آماده‌شدن اینجا نمایش داده می‌شوند.") }
            items(
                items.size,
                /*
                 * Adapts a per-item key function to index lookup, and the key function must return non-null.
                 */
                key = { index -> items[index].id },
                /*
                 * Gives every item the same null content type.
                 */
                contentType = { null }
            ) { index ->
                // The index must lie within items, or List.get throws IndexOutOfBoundsException.
                val productPackage = items[index]
                // This is null when no game is mapped for this gameId, and that null is passed on to the
                // availability check.
                val game = internetGames[productPackage.gameId]
                val available = isAvailableForPurchase(productPackage, currency, game, activeProviderIds)
                // Buys for the entered recipient when a phone number is given, otherwise for the user
                val onBuy = remember(available, state, onBuyWithRecipient, phone, productPackage, onBuyPackage) {
                    {
                        if (available && state.isOnline) {
                            // phone.value is read at tap time, so the latest text is used without
                            // rebuilding the lambda. A null recipient handler or a blank number such as "
                            // " falls back to onBuyPackage.
                            if (onBuyWithRecipient != null && phone.value.isNotBlank()) {
                                onBuyWithRecipient.invoke(productPackage, phone.value)
                            } else {
                                onBuyPackage(productPackage)
                            }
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
