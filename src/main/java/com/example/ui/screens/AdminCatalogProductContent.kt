/*
 * Renders one catalog product as an admin card with a title row holding edit and archive buttons,
 * an optional provider and validity subtitle, prices in three currencies and a coloured status
 * line. Clicks do not change the product directly. They go through action objects that receive the
 * caller-owned editingProduct and retirement states, so whoever holds those states sees the
 * request. Changes to the product are handed on through onSaveProduct.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.domain.model.Currency
import com.example.domain.model.ProductPackage
import com.example.domain.model.formatCurrencyAmount
import com.example.ui.ArianaAppUiState
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

internal class AdminCatalogProductContent(
    private val state: ArianaAppUiState,
    private val product: ProductPackage,
    private val canEdit: Boolean,
    private val onSaveProduct: (ProductPackage) -> Unit,
    private val editingProduct: MutableState<ProductPackage?>,
    private val retirement: MutableState<Pair<String, () -> Unit>?>
) {
    @Composable
    fun Content() {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text(
                        product.title,
                        style = ArianaTypography.CardTitle,
                        modifier = Modifier.weight(1f)
                    )
                    val onEdit = remember(product) { AdminCatalogEditAction(product, editingProduct) }
                    TextButton(onClick = onEdit, enabled = canEdit) { Text("ویرایش") }
                    // Archiving is offered only while editing is allowed and something is left to
                    // withdraw. An inactive but visible product still enables it, while one that
                    // is both inactive and hidden disables it.
                    val canArchive = canEdit && (product.isActive || product.catalogVisible)
                    // Keyed on both product and onSaveProduct, so a new save callback yields a
                    // fresh action instead of a stale one.
                    val onArchive = remember(product, onSaveProduct) {
                        AdminCatalogArchiveAction(product, onSaveProduct, retirement)
                    }
                    CatalogArchiveButton(canArchive, onArchive)
                }
                // If no provider matches providerId, provider is null and its name is simply left
                // out of the subtitle.
                val provider = state.providers.firstOrNull { it.id == product.providerId }
                // listOfNotNull drops a missing name and a blank validity label. With only a
                // validity label the subtitle is that label alone, with no separator. With
                // neither, it is empty and skipped below.
                val subtitle = listOfNotNull(
                    provider?.persianName,
                    product.validityLabel?.takeIf(String::isNotBlank)
                ).joinToString(" • ")
                if (subtitle.isNotBlank()) {
                    Text(subtitle, style = ArianaTypography.Caption)
                }
                // Each amount is formatted with its own currency. The USD value is passed as a
                // minor-unit amount.
                Text(
                    "AFN: ${formatCurrencyAmount(product.priceAfn, Currency.AFN)} | USD: ${formatCurrencyAmount(product.priceUsdMinor, Currency.USD)} | TOMAN: ${formatCurrencyAmount(product.priceToman, Currency.TOMAN)}",
                    style = ArianaTypography.Caption
                )
                // isActive is checked first, so an active product gets the first label even when
                // catalogVisible is false. The colour is likewise success only for active
                // products.
                Text(
                    text = when {
                        product.isActive -> "\u0646\u0645\u0627\u06cc\u0634 \u0628\u0647 \u0645\u0634\u062a\u0631\u06cc \u2022 \u0641\u0631\u0648\u0634 \u0641\u0639\u0627\u0644"
                        product.catalogVisible -> "\u0646\u0645\u0627\u06cc\u0634 \u0628\u0647 \u0645\u0634\u062a\u0631\u06cc \u2022 \u0641\u0631\u0648\u0634 \u063a\u06cc\u0631\u0641\u0639\u0627\u0644"
                        else -> "\u067e\u0646\u0647\u0627\u0646 \u2022 \u0641\u0631\u0648\u0634 \u063a\u06cc\u0631\u0641\u0639\u0627\u0644"
                    },
                    style = ArianaTypography.Caption.copy(
                        color = if (product.isActive) ArianaColors.Success else ArianaColors.TextSecondary
                    )
                )
            }
    }
}
