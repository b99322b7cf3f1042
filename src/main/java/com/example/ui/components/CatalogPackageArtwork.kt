/*
 * Picks a product's artwork: a remote image when the lowercased image key yields a URL, otherwise
 * a bundled drawable chosen by keyword and, for UC packs, by amount tier.
 */
package com.example.ui.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import com.example.R
import com.example.data.remote.catalogArtworkUrl
import com.example.domain.model.ProductPackage
import java.util.Locale

/** Resolves catalogue art from [com.example.data.remote.catalogArtworkUrl], then bundled PNG fallbacks. */
@Composable
fun CatalogPackageArtwork(product: ProductPackage, modifier: Modifier = Modifier) {
    val key = product.imageKey.orEmpty().lowercase(Locale.ROOT)
    val remoteArtwork = catalogArtworkUrl(key)
    if (remoteArtwork != null) {
        AsyncImage(
            model = remoteArtwork,
            contentDescription = product.title,
            modifier = modifier,
            contentScale = ContentScale.Fit
        )
        // Returning here skips the bundled fallback, so only one image is emitted.
        return
    }
    val blob = listOf(product.gameId, product.imageKey, product.title).joinToString(" ").lowercase(Locale.ROOT)
    // Digits come from amountLabel, then the title, else 0; a digit run too long for Long falls
    // through the same way. For example, "1,800 UC" gives 1800 and picks ref_uc4.
    val amtDigits = product.amountLabel.filter { it.isDigit() }.toLongOrNull()
        ?: product.title.filter { it.isDigit() }.toLongOrNull()
        ?: 0L
    val res = when {
        // Order matters: "uc" is a loose substring, so any blob containing it takes this branch
        // before the later checks.
        blob.contains("pubg") || blob.contains("uc") -> {
            when {
                // Tiers are checked highest first; 600 lands on ref_uc3 and 599 on ref_uc2.
                amtDigits >= 8100L -> R.drawable.ref_uc6
                amtDigits >= 3850L -> R.drawable.ref_uc5
                amtDigits >= 1800L -> R.drawable.ref_uc4
                amtDigits >= 600L -> R.drawable.ref_uc3
                amtDigits >= 300L -> R.drawable.ref_uc2
                else -> R.drawable.ref_uc1
            }
        }
        blob.contains("internet") -> R.drawable.ref_wifi
        blob.contains("recharge") -> R.drawable.ref_charge
        blob.contains("freefire") || blob.contains("free fire") -> R.drawable.ref_gamefree
        blob.contains("cod") -> R.drawable.ref_gamecod
        else -> R.drawable.ref_other
    }
    Image(
        painter = painterResource(res),
        contentDescription = product.title,
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}
