/*
 * Central dp constants for gutters, gaps, padding, corner radii and fixed heights, so screens
 * share one spacing scale instead of repeating literal values.
 */
package com.example.ui.theme

import androidx.compose.ui.unit.dp

object ArianaSpacing {
    // ── Screen-level gutters ──────────────────────────────────────────────────
    val ScreenHorizontal    = 16.dp   // standard left/right gutter
    val SectionGap          = 12.dp   // vertical gap between major sections
    val CardGap             = 12.dp   // space between cards

    // ── Card / component padding ──────────────────────────────────────────────
    val ItemGap             = 8.dp   // small gap between sibling components
    val CardPadding         = 12.dp    // inner padding inside cards/rows

    // ── Corner radii ──────────────────────────────────────────────────────────
    val CardRadius          = 16.dp   // standard card corner
    val LargeCardRadius     = 18.dp   // large card corner
    /**
     * Equal to CardRadius at 16dp, so small and standard cards currently get the same rounding.
     */
    val SmallCardRadius     = 16.dp   // small card corner
    val ButtonRadius        = 13.dp   // button corners
    /**
     * Much larger than typical elements are tall. Once the radius reaches half the height (23dp
     * for the 46dp PrimaryButtonHeight), the ends become full semicircles.
     */
    val PillRadius          = 50.dp   // pill-shaped elements

    // ── Standard element heights ──────────────────────────────────────────────
    val PrimaryButtonHeight = 46.dp
    val HeaderHeight        = 60.dp
    val BottomNavHeight     = 65.dp
}
