/*
 * Holds a package's catalog data with a separately stored price for each currency; catalogVisible
 * defaults to false and imageKey to empty.
 */
package com.example.domain.model

data class ProductPackage(
    val id: String,
    val gameId: String,
    val providerId: String?,
    val title: String,
    val subtitle: String,
    val tabGroup: String,
    val amountLabel: String,
    val validityLabel: String?,
    val description: String,
    val priceAfn: Long,
    val priceUsdMinor: Long,
    val priceToman: Long,
    val isActive: Boolean,
    val sortOrder: Int,
    val catalogVisible: Boolean = false,
    val imageKey: String = "",
) {
    /**
     * The when is exhaustive, so a new Currency entry needs a branch here; USD returns the
     * minor-unit field.
     */
    fun priceFor(currency: Currency): Long = when (currency) {
        Currency.AFN -> priceAfn
        Currency.USD -> priceUsdMinor
        Currency.TOMAN -> priceToman
    }
}
