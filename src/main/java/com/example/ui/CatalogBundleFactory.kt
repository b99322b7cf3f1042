/*
 * Packs the five catalog lists into one CatalogBundle, passing each through unchanged and in the
 * same order.
 */
package com.example.ui

import com.example.domain.model.Banner
import com.example.domain.model.GameService
import com.example.domain.model.ProductPackage
import com.example.domain.model.ServiceCategory
import com.example.domain.model.TelecomProvider

private fun catalogBundle(
    categories: List<ServiceCategory>,
    banners: List<Banner>,
    games: List<GameService>,
    providers: List<TelecomProvider>,
    products: List<ProductPackage>,
): ArianaViewModel.CatalogBundle {
    // The lists all have distinct element types, so swapped arguments fail to compile.
    return ArianaViewModel.CatalogBundle(categories, banners, games, providers, products)
}
