/*
 * Renders one product row of a lazy list. The item at the given index is cast to ProductPackage.
 * An edit-only DocumentedCost call comes first. A rounded, bordered Surface then wraps
 * AdminProductEditor, which gets the shared editing and retirement states.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.example.domain.model.ProductPackage
import com.example.ui.ArianaAppUiState
import com.example.ui.theme.ArianaColors

internal class AdminProductItem(
    private val items: List<Any?>,
    private val canEdit: Boolean,
    private val state: ArianaAppUiState,
    private val onSaveProduct: (ProductPackage) -> Unit,
    private val editingProductDelegate: MutableState<ProductPackage?>,
    private val retirementDelegate: MutableState<Pair<String, () -> Unit>?>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {

        // The cast throws ClassCastException if this slot holds anything but a ProductPackage.
        val productPackage = items[index] as ProductPackage

        // When editing is off, DocumentedCost is skipped and only the surface below is emitted.
        if (canEdit) {
            DocumentedCost(
                product = productPackage.id,
            )
        }

        Surface(
            shape = RoundedCornerShape(18.dp),
            color = ArianaColors.Surface,
            border = BorderStroke(1.dp, ArianaColors.Border),
        ) {
            // Arguments are positional, so their order must match the parameter order of
            // AdminProductEditor.
            AdminProductEditor(
                state,
                productPackage,
                canEdit,
                onSaveProduct,
                editingProductDelegate,
                retirementDelegate,
            )
        }

    }

}
