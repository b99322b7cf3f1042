/*
 * The search screen's provider and product result rows: a provider row with its name in its brand
 * colour, and a product shown as a package card whose buy button starts checkout.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.example.domain.model.Currency
import com.example.domain.model.ProductPackage
import com.example.domain.model.TelecomProvider
import com.example.ui.components.ProductPackageCard
import com.example.ui.components.providerBrandColor
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

/*
 * Renders one telecom-provider row of a lazy list from its index, drawing a full-width, rounded,
 * bordered surface that holds TelecomProviderContent.
 */
@Composable
fun ProviderCard(provider: TelecomProvider, onClick: () -> Unit) {
    // Every row's click calls the same onOpenInternetPackages without the tapped provider.
    // Clipping before clickable keeps the ripple inside the 16.dp corners.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = ArianaColors.Surface,
        border = BorderStroke(1.dp, ArianaColors.Border),
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(provider.persianName, style = ArianaTypography.CardTitle.copy(color = providerBrandColor(provider.code)))
            Text(provider.name, style = ArianaTypography.Caption)
        }
    }
}

@Composable
fun ProductCard(product: ProductPackage, currency: Currency, onClick: () -> Unit) =
    ProductPackageCard(product, currency, onClick, isOnline = true, isAvailable = product.isActive)
