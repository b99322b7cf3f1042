/*
 * Draws one category entry of a lazy list. The item at the given index is cast to ServiceCategory.
 * It is shown through AdminCategoryEditor inside a surface with 18 dp rounded corners and a 1 dp
 * border, colored from ArianaColors.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.example.domain.model.ServiceCategory
import com.example.ui.theme.ArianaColors

internal class AdminCategoryItem(
    private val items: List<Any?>,
    private val canEdit: Boolean,
    private val onSaveCategory: (ServiceCategory) -> Unit,
    private val editingCategoryDelegate: MutableState<ServiceCategory?>,
    private val retirementDelegate: MutableState<Pair<String, () -> Unit>?>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {

        // Throws ClassCastException if this slot holds something other than a ServiceCategory.
        val category = items[index] as ServiceCategory

        Surface(
            shape = RoundedCornerShape(18.dp),
            color = ArianaColors.Surface,
            border = BorderStroke(1.dp, ArianaColors.Border),
        ) {
            // The editing and retirement states are the MutableState objects given to the
            // constructor, so anyone holding them sees what the editor writes.
            AdminCategoryEditor(
                category = category,
                canEdit = canEdit,
                onSave = onSaveCategory,
                editingCategoryDelegate = editingCategoryDelegate,
                retirementRequestDelegate = retirementDelegate,
            )
        }

    }

}
