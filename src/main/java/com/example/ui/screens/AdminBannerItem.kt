/*
 * Shows the banner at a given list index. It is cast to Banner and passed to AdminBannerEditor
 * along with the edit flag, the save callback and two shared states. The editor sits inside a
 * rounded, bordered surface.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.example.domain.model.Banner
import com.example.ui.theme.ArianaColors

internal class AdminBannerItem(
    private val items: List<Any?>,
    private val canEdit: Boolean,
    private val onSaveBanner: (Banner) -> Unit,
    private val onArchiveBanner: (String) -> Unit,
    private val editingBannerDelegate: MutableState<Banner?>,
    private val retirementDelegate: MutableState<Pair<String, () -> Unit>?>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // A non-Banner element at this index makes the cast throw ClassCastException.
        val banner = items[index] as Banner
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = ArianaColors.Surface,
            border = BorderStroke(1.dp, ArianaColors.Border),
        ) {
            // retirementDelegate is passed on as retirementRequestDelegate; it is the same state
            // object the caller holds, so writes reach the caller.
            AdminBannerEditor(
                banner = banner,
                canEdit = canEdit,
                onSave = onSaveBanner,
                onArchive = onArchiveBanner,
                editingBannerDelegate = editingBannerDelegate,
                retirementRequestDelegate = retirementDelegate,
            )
        }
    }
}
