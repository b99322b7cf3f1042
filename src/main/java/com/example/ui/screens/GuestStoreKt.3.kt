/*
 * Builds the guest store screen as items in a lazy list, driven by state objects the caller owns.
 * Header, status notices and the currency switch always appear. A null group selection shows the
 * reference panel, game rows and banners. A non-null selection shows that game's detail instead.
 * Taps only write the shared states (selection, currency, retry counter, dialog flag), and the
 * list is rebuilt from them.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.domain.model.Banner
import com.example.domain.model.Currency
import com.example.ui.components.AppHeader
import com.example.ui.components.BannerCarousel
import com.example.ui.components.ReferencePanel
import com.example.ui.theme.ArianaColors
import org.json.JSONObject

// Fills the guest store's lazy list: header, loading and error notices, the reference panel,
// game rows and banners (or the selected game's detail), the currency switch and the services.
private fun LazyListScope.guestStoreContent(games: List<GuestGame>, banners: List<JSONObject>, services: List<ServiceItem>, openLegalLink: (String?) -> Unit, showEnterDialog: MutableState<Boolean>, isLoading: MutableState<Boolean>, hasGameLoadError: MutableState<Boolean>, retryCounter: MutableIntState, selectedGroup: MutableState<String?>, currencyKey: MutableState<Currency>) {
    // Only the continue action opens the enter dialog, by setting showEnterDialog. The other
    // header actions all call openLegalLink with null.
    item { AppHeader(showBrand = true, onReportClick = { openLegalLink(null) }, onMenuClick = { openLegalLink(null) }, onProfileClick = { showEnterDialog.value = true }, onNotificationsClick = { openLegalLink(null) }) }
    // Loading and error are checked independently, so the spinner and the error notice can show
    // together.
    if (isLoading.value) {
        item { CircularProgressIndicator() }
    }
    if (hasGameLoadError.value) {
        item {
            Text("دریافت فروشگاه ممکن نشد.")
            // The retry button only increments retryCounter. Whatever observes that state does the
            // reloading.
            TextButton(onClick = { retryCounter.intValue++ }) { Text("تلاش مجدد") }
        }
    }
    // A null selectedGroup means the overview. Any non-null value swaps the whole middle section
    // for the detail view.
    if (selectedGroup.value == null) {
        item {
            ReferencePanel {
                Text("گزارش مالی", style = MaterialTheme.typography.titleMedium)
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { openLegalLink(null) },
                    shape = RoundedCornerShape(15.dp),
                    colors = CardDefaults.cardColors(containerColor = ArianaColors.PrimaryBlue),
                ) { Text("همین الان سفارشات منتظر پرداخت را بررسی کنید", modifier = Modifier.padding(14.dp), color = Color.White) }
            }
        }
        item { Spacer(modifier = Modifier.height(12.dp)) }
        // Groups games three per row, so seven games give rows of 3, 3 and 1. The last row may be
        // shorter.
        val rows = games.chunked(3)
        items(rows) { row ->
            ReferenceGameRow(row) { selectedGroup.value = it }
        }
        // Each banner's id and title are read with getString, which throws if the key is missing.
        // Other fields fall back to an empty string or 0.
        if (banners.isNotEmpty()) item {
            BannerCarousel(
                banners = banners.map { Banner(it.getString("id"), it.getString("title"), it.optString("description"), "", it.optString("image_key"), it.optString("service_id"), it.optInt("sort_order"), true) },
                onBannerClick = { selectedGroup.value = it.targetGameId },
            )
        }
    } else {
        // The detail view gets the MutableState itself rather than its value, so it can read or
        // change the selection.
        item { GuestGameDetail(games, selectedGroup) }
    }
    item {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // One button per Currency entry, in declaration order. The active one is tinted
            // primaryBlue.
            Currency.entries.forEach { value ->
                TextButton(onClick = { currencyKey.value = value }) {
                    Text(value.name, color = if (currencyKey.value == value) ArianaColors.PrimaryBlue else Color.Unspecified)
                }
            }
        }
    }
    // The empty-services notice shows only once loading has finished without an error.
    if (!isLoading.value && !hasGameLoadError.value && services.isEmpty()) {
        item { Text("محصولی در این بخش موجود نیست.", style = MaterialTheme.typography.bodyMedium, color = ArianaColors.TextSecondary, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) }
    }
    // Every service row gets the current currency, so switching currency redraws these rows with
    // it.
    items(services) { service ->
        ArianaServiceListRow(service, currencyKey.value) { openLegalLink(null) }
    }
}
