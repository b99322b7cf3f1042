/*
 * Builds the root theme from a Material 3 light color scheme mapped from ArianaColors, a rounded
 * shape scale, and a composable. The composable sets the layout direction and then installs
 * MaterialTheme around the app's content. Color scheme slots not listed here fall back to
 * lightColorScheme's own defaults.
 */
package com.example.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

// ── Material 3 Color Scheme ──────────────────────────────────────────────────
private val arianaLightColorScheme: ColorScheme = lightColorScheme(
    primary            = ArianaColors.PrimaryBlue,
    onPrimary          = ArianaColors.TextOnPrimary,
    primaryContainer   = ArianaColors.PrimaryBlueSoft,
    onPrimaryContainer = ArianaColors.PrimaryDarkBlue,

    secondary          = ArianaColors.PrimaryDarkBlue,
    onSecondary        = ArianaColors.TextOnPrimary,

    background         = ArianaColors.Background,
    onBackground       = ArianaColors.TextPrimary,

    surface            = ArianaColors.Surface,
    onSurface          = ArianaColors.TextPrimary,

    surfaceVariant     = ArianaColors.SurfaceMuted,
    onSurfaceVariant   = ArianaColors.TextSecondary,

    error              = ArianaColors.Error,
    onError            = ArianaColors.TextOnPrimary,

    outline            = ArianaColors.Border,
)

// ── Material 3 Shape Scale ────────────────────────────────────────────────────
private val arianaShapes = Shapes(
    small      = RoundedCornerShape(12.dp),
    medium     = RoundedCornerShape(16.dp),
    large      = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(24.dp)
)

// ── Material 3 Typography: Material's own sizes in the app's font family ──────
val arianaMaterialTypography: Typography = Typography().run {
    copy(
        bodyLarge   = bodyLarge.copy(fontFamily = vazirmatnFontFamily),
        bodyMedium  = bodyMedium.copy(fontFamily = vazirmatnFontFamily),
        bodySmall   = bodySmall.copy(fontFamily = vazirmatnFontFamily),
        titleLarge  = titleLarge.copy(fontFamily = vazirmatnFontFamily),
        titleMedium = titleMedium.copy(fontFamily = vazirmatnFontFamily),
        titleSmall  = titleSmall.copy(fontFamily = vazirmatnFontFamily),
        labelLarge  = labelLarge.copy(fontFamily = vazirmatnFontFamily),
        labelMedium = labelMedium.copy(fontFamily = vazirmatnFontFamily),
        labelSmall  = labelSmall.copy(fontFamily = vazirmatnFontFamily)
    )
}

// ── Root Theme Composable ─────────────────────────────────────────────────────
@Composable
fun ArianaTheme(
    // Defaults to a right-to-left layout
    direction: LayoutDirection = LayoutDirection.Rtl,
    content: @Composable () -> Unit
) {
    // The direction is provided outside MaterialTheme, so every descendant, Material components
    // included, lays out with it. With the default Rtl, Row children and start/end padding run
    // from the right. Passing LayoutDirection.Ltr mirrors the whole tree.
    CompositionLocalProvider(
        LocalLayoutDirection provides direction
    ) {
        // Only this light scheme exists, so system dark mode has no effect here. Components
        // reading MaterialTheme.shapes get 12dp to 24dp corners, which differ from the
        // ArianaSpacing radii that screens apply directly.
        MaterialTheme(
            colorScheme = arianaLightColorScheme,
            shapes      = arianaShapes,
            typography  = arianaMaterialTypography,
            content     = content
        )
    }
}
