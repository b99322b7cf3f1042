/*
 * Edit action that, when invoked, puts its banner into the shared editing state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.domain.model.Banner

class EditBannerAction(private val targetBanner: Banner, private val editingBannerDelegate: MutableState<Banner?>) : () -> Unit {
    override fun invoke() {
        editingBannerDelegate.value = targetBanner
    }
}
