/*
 * The search screen's provider and product result rows: a provider panel in its brand colour, and
 * a product shown as a package card whose buy button starts checkout.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.domain.model.Currency
import com.example.domain.model.ProductPackage
import com.example.domain.model.TelecomProvider
import com.example.ui.components.ProductPackageCard
import com.example.ui.components.ReferencePanel
import com.example.ui.components.providerBrandColor
import com.example.ui.theme.ArianaTypography

@Composable
fun ProviderCard(provider: TelecomProvider, onClick: () -> Unit) {
    ReferencePanel(Modifier.clickable(onClick = onClick)) {
        Text(provider.persianName, style = ArianaTypography.CardTitle.copy(color = providerBrandColor(provider.code)))
        Text(provider.name, style = ArianaTypography.Caption)
    }
}

@Composable
fun ProductCard(product: ProductPackage, currency: Currency, onClick: () -> Unit) =
    ProductPackageCard(product, currency, onClick, isOnline = true, isAvailable = product.isActive)
