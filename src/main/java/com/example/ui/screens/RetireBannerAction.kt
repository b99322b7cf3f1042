/*
 * Archive action for a banner: invoking it only queues a title and a deferred save in shared
 * state, and the save happens when that lambda runs.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.domain.model.Banner

class RetireBannerAction(
    private val targetBanner: Banner,
    private val onSaveBanner: (Banner) -> Unit,
    private val retirementDelegate: MutableState<Pair<String, () -> Unit>?>
) : () -> Unit {
    override fun invoke() {
        // Queues the banner's title with an action that saves it as inactive.
        retirementDelegate.value = targetBanner.title to { onSaveBanner(targetBanner.copy(isActive = false)) }
    }
}
