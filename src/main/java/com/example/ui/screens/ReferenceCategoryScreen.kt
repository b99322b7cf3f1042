/*
 * Shows one service category, chosen by an integer index, from the app's reference screen.
 * Category 0 hands off to the internet package screen. Categories 1, 3 and 6 first show a
 * six-country picker whose choice is kept in saveable state. Other categories go straight to a
 * four-column grid of active catalog services, matched by service type and keyword. The header
 * back button and the system back gesture both return from a chosen country to the picker before
 * leaving the screen.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.domain.model.ProductPackage
import com.example.domain.model.ServiceType
import com.example.ui.ArianaAppUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.EmptyState
import com.example.ui.components.GameCard
import com.example.ui.components.ReferencePanel
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography
import java.util.Locale

@Composable
fun ReferenceCategoryScreen(
    state: ArianaAppUiState,
    category: Int,
    onBack: () -> Unit,
    onOpenGame: (String) -> Unit,
    onBuy: (ProductPackage, String?) -> Unit,
    onRecharge: (String, Long, String) -> Unit
) {
    // Category 0 never reaches the state below; the first lambda buys without a recipient, and the
    // trailing one forwards the recipient given by the internet screen.
    if (category == 0) {
        InternetPackagesScreen(state, onBack, { onBuy(it, null) }) { product, recipient ->
            onBuy(product, recipient)
        }
        return
    }

    // Indexed by category number, so the order must match the category codes used in the filter
    // below; the header falls back to a generic title for an index past the end.
    val titles = listOf(
        "بسته‌های اینترنت", "تماس رایگان", "شبکه‌های اجتماعی", "شارژ موبایل",
        "سکه‌های بازی", "پابجی موبایل", "تماس بین‌المللی", "ابزارهای آنلاین", "خدمات دیگر", "کارت وای‌فای"
    )
    // Countries and flags are parallel lists: index i in one must describe the same country as
    // index i in the other, and that index is what gets stored in selectedCountry.
    val countries = listOf("افغانستان", "ایران", "ترکیه", "عراق", "ترکمنستان", "تاجیکستان")
    val flags = listOf(R.drawable.ref_flag0, R.drawable.ref_flag1, R.drawable.ref_flag2, R.drawable.ref_flag3, R.drawable.ref_flag4, R.drawable.ref_flag5)
    // Only these categories start at -1 and show the picker; every other category starts at 0, so
    // the country check in the filter passes at once.
    val needsCountry = category in listOf(1, 3, 6)
    // -1 means the country picker is shown and no country is chosen yet
    var selectedCountry by rememberSaveable(category) { mutableIntStateOf(if (needsCountry) -1 else 0) }

    // Enabled only after a country is picked, so back returns to the picker; otherwise the system
    // back is not handled here.
    BackHandler(enabled = needsCountry && selectedCountry >= 0) { selectedCountry = -1 }

    // Mobile recharge for the first country has its own screen, whose back action resets to the
    // picker rather than leaving the category.
    if (category == 3 && selectedCountry == 0) {
        MobileRechargeScreen(state, { selectedCountry = -1 }, onRecharge)
        return
    }

    // Matching runs on name, subtitle and description joined by spaces; lowercasing with
    // Locale.ROOT makes Latin keywords case-insensitive, and the Persian keywords have no case.
    val games = state.games.filter { service ->
        val haystack = "${service.name} ${service.subtitle} ${service.description}".lowercase(Locale.ROOT)
        // Categories 5 and 9 match on keywords alone, whatever the service type; any number
        // outside 1..9 matches nothing.
        val localMatch = when (category) {
            2 -> service.serviceType == ServiceType.DIGITAL_SERVICE && listOf("telegram", "instagram", "تلگرام", "اجتماعی", "social").any(haystack::contains)
            1 -> service.serviceType == ServiceType.DIGITAL_SERVICE && listOf("free call", "free voice", "تماس رایگان").any(haystack::contains)
            4 -> service.serviceType == ServiceType.GAME_TOPUP
            5 -> haystack.contains("pubg") || haystack.contains("پابجی")
            7 -> service.serviceType == ServiceType.DIGITAL_SERVICE && listOf("online", "tool", "ابزار", "آنلاین").any(haystack::contains)
            6 -> service.serviceType == ServiceType.DIGITAL_SERVICE && listOf("international", "بین‌المللی").any(haystack::contains)
            8 -> service.serviceType == ServiceType.DIGITAL_SERVICE
            9 -> haystack.contains("wifi") || haystack.contains("وای")
            else -> false
        }
        // A service shows only with country index 0 selected, so picking, for example, country 2
        // in category 6 leaves the list empty and shows the empty state.
        service.isActive && localMatch && selectedCountry == 0
    }

    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(
            title = if (needsCountry && selectedCountry < 0) "انتخاب کشور" else titles.getOrElse(category) { "خدمات" },
            showBack = true,
            onBackClick = { if (needsCountry && selectedCountry >= 0) selectedCountry = -1 else onBack() }
        )
        Spacer(Modifier.height(8.dp))
        // Checking needsCountry first means non-picker categories never see the picker, even
        // though they also use selectedCountry.
        if (needsCountry && selectedCountry < 0) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                ReferencePanel {
                    // Indices are grouped in pairs, so six countries give three rows of two;
                    // weight(1f) gives each card half the row, and a leftover single card would
                    // take the full width.
                    countries.indices.chunked(2).forEach { pair ->
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            pair.forEach { index ->
                                Surface(
                                    modifier = Modifier.weight(1f)
                                        .heightIn(min = 112.dp)
                                        .clickable { selectedCountry = index },
                                    shape = RoundedCornerShape(14.dp),
                                    color = ArianaColors.Surface,
                                    border = BorderStroke(1.dp, ArianaColors.Border)
                                ) {
                                    Column(
                                        Modifier.padding(14.dp),
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                        verticalArrangement = Arrangement.spacedBy(10.dp)
                                    ) {
                                        Image(
                                            painter = painterResource(id = flags[index]),
                                            contentDescription = countries[index],
                                            modifier = Modifier.size(72.dp, 48.dp).clip(RoundedCornerShape(6.dp))
                                        )
                                        Text(countries[index], style = ArianaTypography.BodyMedium)
                                    }
                                }
                            }
                        }
                        // Added after every row, the last one included, to space the rows evenly.
                        Spacer(Modifier.height(12.dp))
                    }
                }
            }
        } else if (games.isEmpty()) {
            Box(Modifier.padding(16.dp)) { EmptyState("موردی برای نمایش نیست", "برای این انتخاب خدمتی در کاتالوگ موجود نیست.") }
        } else {
            // Four fixed columns; items are keyed by service id, so ids must be unique, as Compose
            // rejects duplicate keys in a lazy grid.
            LazyVerticalGrid(GridCells.Fixed(4), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(19.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(games, key = { it.id }) { GameCard(it, { onOpenGame(it.id) }, fillParentHeight = true) }
            }
        }
    }
}
