/*
 * Archive action for a category: invoking it saves nothing yet and only queues a confirmation pair
 * in shared state, and the stored lambda does the save when run.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.domain.model.ServiceCategory

class RetireCategoryAction(
    private val targetCategory: ServiceCategory,
    private val onSaveCategory: (ServiceCategory) -> Unit,
    private val retirementDelegate: MutableState<Pair<String, () -> Unit>?>
) : () -> Unit {
    override fun invoke() {
        // Queues the category's title with an action that saves it as inactive.
        retirementDelegate.value = targetCategory.title to { onSaveCategory(targetCategory.copy(isActive = false)) }
    }
}
