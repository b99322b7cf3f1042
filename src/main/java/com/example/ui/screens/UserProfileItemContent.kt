/*
 * Renders one clickable rounded card for the profile at a list index. The card pairs the profile
 * with its matching wallet from the shared UI state and sends taps to the given callback.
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

import com.example.domain.model.UserProfile
import com.example.ui.ArianaAppUiState
import com.example.ui.theme.ArianaColors

// One row of the admin user list: the user's card together with their wallet, if any.
internal class UserProfileItemContent(
    private val items: List<Any?>,
    private val state: ArianaAppUiState,
    private val onOpenUserDetail: (UserProfile) -> Unit,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        // The cast requires the item at this index to be a UserProfile. Any other item throws.
        val profile = items[index] as UserProfile
        // Takes the first wallet whose userId matches. If none matches, null is passed on to the
        // content.
        val wallet = state.allWallets.firstOrNull { it.userId == profile.id }
        // The clip uses the same 18.dp corners as the shape, so the click ripple stays inside the
        // rounded border.
        Surface(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).clickable(onClick = { onOpenUserDetail(profile) }),
            shape = RoundedCornerShape(18.dp),
            color = ArianaColors.Surface,
            border = BorderStroke(1.dp, ArianaColors.Border),
            content = { UserWalletContent(profile, wallet) }
        )
    }
}
