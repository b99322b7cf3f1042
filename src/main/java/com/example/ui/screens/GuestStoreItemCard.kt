package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.example.domain.model.Currency
import com.example.ui.theme.ArianaColors

import org.json.JSONObject

class GuestStoreItemCard(
    private val items: List<*>,
    private val priceUnit: MutableState<Currency>,
    private val login: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index] as JSONObject
        val unit = priceUnit.value
        // Price field matching the selected currency
        val priceKey = when (unit) {
            Currency.USD -> "price_usd_minor"
            Currency.TOMAN -> "price_toman"
            Currency.AFN -> "price_afn"
        }
        val price = item.optLong(priceKey)
        
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = ArianaColors.Surface),
            content = {
                GuestStoreCardContent(item, price, login, priceUnit)
            }
        )
    }
}
