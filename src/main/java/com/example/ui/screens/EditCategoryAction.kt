/*
 * Edit action that, when invoked, stores its category in the shared state so an observer can open
 * it for editing.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.domain.model.ServiceCategory

class EditCategoryAction(
    private val targetCategory: ServiceCategory,
    private val editingCategoryDelegate: MutableState<ServiceCategory?>
) : () -> Unit {
    override fun invoke() {
        editingCategoryDelegate.value = targetCategory
    }
}
