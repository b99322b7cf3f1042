/*
 * Renders one telecom-provider row of a lazy list from its index, drawing a full-width, rounded,
 * bordered surface that holds TelecomProviderContent.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.example.domain.model.TelecomProvider
import com.example.ui.theme.ArianaColors

internal class SearchTelecomProviderItem(
    private val items: List<TelecomProvider>,
    private val onOpenInternetPackages: () -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or List.get throws IndexOutOfBoundsException.
        val item = items[index]
        // Every row's click calls the same onOpenInternetPackages without the tapped provider.
        // Clipping before clickable keeps the ripple inside the 16.dp corners.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .clickable(onClick = onOpenInternetPackages),
            shape = RoundedCornerShape(16.dp),
            color = ArianaColors.Surface,
            border = BorderStroke(1.dp, ArianaColors.Border),
        ) {
            TelecomProviderContent(item = item)
        }
    }
}
