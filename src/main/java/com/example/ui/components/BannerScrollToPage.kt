/*
 * Suspends while animating the banner pager to the given page index.
 */
package com.example.ui.components

import androidx.compose.foundation.pager.PagerState

suspend fun bannerScrollToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
