/*
 * Shows one catalog category as a row with its title and Edit and archive controls. Neither
 * control changes data itself: each writes to a caller-owned MutableState, Edit naming the
 * category to edit and archive queuing a title with a save-as-inactive action, which the caller
 * observes.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.domain.model.ServiceCategory
import com.example.ui.theme.ArianaTypography

class CatalogCategoryRowContent(
    private val targetCategory: ServiceCategory,
    private val canEdit: Boolean,
    private val onSaveCategory: (ServiceCategory) -> Unit,
    private val editingCategoryDelegate: MutableState<ServiceCategory?>,
    private val retirementDelegate: MutableState<Pair<String, () -> Unit>?>
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f lets the title take all the width the buttons leave, which keeps the
            // buttons pinned to the right edge.
            Text(targetCategory.title, Modifier.weight(1f), style = ArianaTypography.CardTitle)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Keyed on targetCategory, so the same action object is reused across recompositions until
                // the category changes.
                val onEdit = remember(targetCategory) { EditCategoryAction(targetCategory, editingCategoryDelegate) }
                TextButton(onClick = onEdit, enabled = canEdit) {
                    Text("ویرایش")
                }
                // Keyed on both the category and the save callback, so a new callback from the
                // caller replaces the queued action's target.
                val onRetire = remember(targetCategory, onSaveCategory) {
                    RetireCategoryAction(targetCategory, onSaveCategory, retirementDelegate)
                }
                // Archiving needs both edit rights and an active category, so with canEdit true
                // but isActive false the button gets false.
                CatalogArchiveButton(canEdit && targetCategory.isActive, onRetire)
            }
        }
    }
}
