/*
 * Renders one game-service row of a lazy list from its index, and the class is itself the
 * item-content lambda. It looks up the item in the list it was built with and remembers a
 * GameServiceClick built from that item and the three navigation callbacks. It then draws a
 * full-width, rounded, bordered surface that uses that handler and holds GameServiceContent.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.example.domain.model.GameService
import com.example.ui.theme.ArianaColors

internal class SearchGameServiceItem(
    private val items: List<GameService>,
    private val onOpenMobileRecharge: () -> Unit,
    private val onOpenInternetPackages: () -> Unit,
    private val onOpenGameDetails: (GameService) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or List.get throws IndexOutOfBoundsException.
        val item = items[index]
        // The handler is keyed on the item and all three callbacks, so it is rebuilt only when one
        // of them changes and otherwise stays the same instance across recompositions.
        val onClick = remember(
            item,
            onOpenMobileRecharge,
            onOpenInternetPackages,
            onOpenGameDetails
        ) {
            GameServiceClick(
                item = item,
                onOpenMobileRecharge = onOpenMobileRecharge,
                onOpenInternetPackages = onOpenInternetPackages,
                onOpenGameDetails = onOpenGameDetails
            )
        }

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(18.dp),
            color = ArianaColors.Surface,
            border = BorderStroke(1.dp, ArianaColors.Border),
        ) {
            GameServiceContent(item = item)
        }
    }
}
