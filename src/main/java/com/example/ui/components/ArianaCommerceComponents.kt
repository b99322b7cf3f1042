/*
 * Catalog and wallet pieces: game and category tiles, the auto-advancing banner carousel, the
 * account currency picker, a product package card with its buy button, a ledger transaction row,
 * and the two catalog rules the screens filter by (can a package be bought, is it shown at all).
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material.icons.outlined.Wifi
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.model.Banner
import com.example.domain.model.CategoryType
import com.example.domain.model.Currency
import com.example.domain.model.GameService
import com.example.domain.model.LedgerTransaction
import com.example.domain.model.ProductPackage
import com.example.domain.model.ServiceCategory
import com.example.domain.model.formatCurrencyAmount
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography
import kotlinx.coroutines.delay

/** A package is buyable when it and its game are active, it has a price in the currency, and its provider (if any) is active. */
fun isAvailableForPurchase(product: ProductPackage, currency: Currency, game: GameService?, activeProviderIds: Set<String>): Boolean =
    product.isActive && game?.isActive == true && product.priceFor(currency) > 0 &&
        (product.providerId == null || product.providerId in activeProviderIds)

/** Active packages and those the manager shows with sales off are listed; hidden ones are not. */
fun ProductPackage.isVisibleInCatalog(): Boolean = isActive || catalogVisible

/**
 * fillParentHeight lets tiles in one row match the tallest one. The clip comes before clickable so
 * the ripple keeps the rounded corners. The padding comes after it, so the touch area includes the
 * padding.
 */
@Composable
fun GameCard(service: GameService, onClick: () -> Unit, modifier: Modifier = Modifier, fillParentHeight: Boolean = false) {
    Column(
        modifier.then(if (fillParentHeight) Modifier.fillMaxHeight() else Modifier).clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick).padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The image is chosen by imageKey, with the service name passed alongside it. The
        // thumbnail uses the same 14 dp corners as the tile.
        GameThumbnail(service.imageKey, service.name, Modifier.size(64.dp).clip(RoundedCornerShape(14.dp)))
        // Long names wrap to at most two lines, then end in an ellipsis.
        Text(service.name, style = ArianaTypography.Caption, maxLines = 2, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
    }
}

@Composable
fun ServiceCategoryCard(category: ServiceCategory, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The when has no else branch, so it must cover every CategoryType. A new type needs its own
    // icon, tint and background here.
    val (icon, tint, background) = when (category.type) {
        CategoryType.GAMES -> Triple(Icons.Outlined.SportsEsports, ArianaColors.CategoryGamesIcon, ArianaColors.CategoryGamesBg)
        CategoryType.INTERNET -> Triple(Icons.Outlined.Wifi, ArianaColors.CategoryInternetIcon, ArianaColors.CategoryInternetBg)
        CategoryType.RECHARGE -> Triple(Icons.Outlined.PhoneAndroid, ArianaColors.CategoryRechargeIcon, ArianaColors.CategoryRechargeBg)
        CategoryType.OTHER -> Triple(Icons.Outlined.Apps, ArianaColors.CategoryOtherIcon, ArianaColors.CategoryOtherBg)
    }
    Column(
        modifier.clip(RoundedCornerShape(14.dp)).clickable(onClick = onClick).padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 52 dp tinted square holds the icon in its centre.
        Box(Modifier.size(52.dp).clip(RoundedCornerShape(14.dp)).background(background), contentAlignment = Alignment.Center) {
            // The icon is decorative. The title below carries the meaning for accessibility.
            Icon(icon, contentDescription = null, tint = tint)
        }
        // Titles stay on one line and are cut with an ellipsis.
        Text(category.title, style = ArianaTypography.Caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Pages through the banners, moving on every four seconds and wrapping to the first. */
@Composable
fun BannerCarousel(banners: List<Banner>, onBannerClick: (Banner) -> Unit, modifier: Modifier = Modifier) {
    // Returning early avoids a pager with no pages and a modulo by zero in the advance step.
    if (banners.isEmpty()) return
    val pagerState = rememberPagerState { banners.size }
    // Keyed on banners.size, so the loop restarts with the new count when banners are added or
    // removed.
    LaunchedEffect(pagerState, banners.size) {
        // The loop ends only when the effect is cancelled, either by leaving composition or by a
        // key change.
        while (true) {
            delay(4_000)
            // The target wraps around. Example: with 3 banners on page 2, (2 + 1) % 3 = 0 goes
            // back to the first banner.
            bannerScrollToPage(pagerState, (pagerState.currentPage + 1) % banners.size)
        }
    }
    HorizontalPager(pagerState, modifier.fillMaxWidth().padding(vertical = 12.dp), pageSpacing = 8.dp) { page ->
        val banner = banners[page]
        // Each page reports its own banner on tap.
        Column(
            Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(16.dp))
                .background(Brush.linearGradient(listOf(ArianaColors.PrimaryBlue, ArianaColors.PrimaryDarkBlue)))
                .clickable { onBannerClick(banner) }.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // A blank badge is skipped, so the title moves to the top.
            if (banner.badge.isNotBlank()) Text(banner.badge, style = ArianaTypography.Caption.copy(color = ArianaColors.PrimaryBlueSoft))
            Text(banner.title, style = ArianaTypography.SectionHeading.copy(color = ArianaColors.TextOnPrimary))
            // The subtitle is limited to two lines and skipped when blank.
            if (banner.subtitle.isNotBlank()) Text(banner.subtitle, style = ArianaTypography.Secondary.copy(color = ArianaColors.TextOnPrimary), maxLines = 2)
        }
    }
}

/** One option per currency; a null selection highlights none. */
@Composable
fun CurrencySelector(selectedCurrency: Currency?, onCurrencySelected: (Currency) -> Unit) {
    // Each option gets weight 1, so all currencies share the width equally.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Options follow Currency.entries order.
        Currency.entries.forEach { currency ->
            val selected = currency == selectedCurrency
            val shape = RoundedCornerShape(12.dp)
            // The tag "currency_option_" plus the currency code lets tests pick an option. The
            // click sits before the padding, so the whole pill responds.
            Text(
                currency.persianName,
                Modifier.weight(1f).clip(shape).background(if (selected) ArianaColors.PrimaryBlueSoft else ArianaColors.Surface)
                    .border(1.dp, if (selected) ArianaColors.PrimaryBlue else ArianaColors.Border, shape)
                    .clickable { onCurrencySelected(currency) }.testTag("currency_option_${currency.code}").padding(vertical = 12.dp),
                style = ArianaTypography.BodyMedium.copy(color = if (selected) ArianaColors.PrimaryBlue else ArianaColors.TextPrimary),
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** The buy button works only online and for an available package. */
@Composable
fun ProductPackageCard(
    product: ProductPackage,
    currency: Currency,
    onBuy: () -> Unit,
    isOnline: Boolean,
    isAvailable: Boolean,
    modifier: Modifier = Modifier,
) {
    Surface(modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = ArianaColors.Surface, border = BorderStroke(1.dp, ArianaColors.Border)) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The artwork for the package is drawn at a fixed 56 dp.
            CatalogPackageArtwork(product, Modifier.size(56.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(formatLatinCatalogLabel(product.title), style = ArianaTypography.CardTitle)
                // Only non-null parts are joined with " • ". A blank amount label is dropped
                // first. If the joined text is empty, the line is not drawn.
                listOfNotNull(product.amountLabel.takeIf { it.isNotBlank() }?.let(::formatLatinCatalogLabel), product.validityLabel)
                    .joinToString(" • ").takeIf { it.isNotEmpty() }?.let { Text(it, style = ArianaTypography.Caption) }
                // The price shown is the package's price in the selected currency.
                Text(formatCurrencyAmount(product.priceFor(currency), currency), style = ArianaTypography.BodyMedium.copy(color = ArianaColors.PrimaryBlue))
            }
            // The label depends on isAvailable alone. An available package shown offline keeps the
            // normal buy label but its button is disabled. The tag "buy_" plus the product id
            // identifies it in tests.
            Button(
                onClick = onBuy,
                modifier = Modifier.testTag("buy_${product.id}"),
                enabled = isOnline && isAvailable,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ArianaColors.PrimaryBlue),
            ) { Text(if (isAvailable) "خرید" else "ناموجود") }
        }
    }
}

/** Credits show with a plus sign in green, debits with a minus sign in red. */
@Composable
fun TransactionRow(transaction: LedgerTransaction, modifier: Modifier = Modifier) {
    Surface(modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = ArianaColors.Surface, border = BorderStroke(1.dp, ArianaColors.Border)) {
        Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                // The heading is the type's persianLabel.
                Text(transaction.type.persianLabel, style = ArianaTypography.CardTitle)
                // Notes are shown only when not blank.
                if (transaction.notes.isNotBlank()) Text(transaction.notes, style = ArianaTypography.Secondary)
                // createdAtEpochMs is shown through formatPersianDateTime in muted caption style.
                Text(formatPersianDateTime(transaction.createdAtEpochMs), style = ArianaTypography.Caption.copy(color = ArianaColors.TextMuted))
            }
            // The sign comes from signedAmountMinor with includePlusSign, and the colour comes
            // from isCredit. They are separate values, so both must agree for a row to read
            // correctly.
            Text(
                formatCurrencyAmount(transaction.signedAmountMinor, transaction.currency, includePlusSign = true),
                style = ArianaTypography.BodyMedium.copy(color = if (transaction.isCredit) ArianaColors.Success else ArianaColors.Error),
            )
        }
    }
}
