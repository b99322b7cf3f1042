/*
 * Holds the app's fixed palette as opaque ARGB Color constants: brand blues, surfaces, borders,
 * text, status pairs, category tints and operator accents. Every value is a constant, so nothing
 * here responds to dark mode or system settings. Theme.kt maps a subset of these into the Material
 * color scheme, and ArianaTypography takes its text colors from here. Editing a value therefore
 * changes every style and Material component built on it.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

object ArianaColors {
    // ── Primary ──────────────────────────────────────────────────────────────
    val PrimaryBlue         = Color(0xFF087AF0)
    /**
     * Differs from PrimaryBlue by only two steps in green and one in blue, so on screen the two
     * are hard to tell apart.
     */
    val PrimaryBlueBright   = Color(0xFF087CF1)   // slightly brighter blue
    val PrimaryDarkBlue     = Color(0xFF1260D9)   // dark accent
    val PrimaryDeepBlue     = Color(0xFF0052B0)   // deepest blue variant
    val PrimaryBlueSoft     = Color(0xFFEDF5FF)   // light blue tint

    // ── Background & Surfaces ─────────────────────────────────────────────────
    val Background          = Color(0xFFF7F9FC)   // screen background
    val Surface             = Color(0xFFFFFFFF)   // white surface
    val SurfaceSubtle       = Color(0xFFF8FAFC)   // very subtle gray surface
    val SurfaceMuted        = Color(0xFFEEF3F9)   // muted surface

    // ── Borders & Dividers ────────────────────────────────────────────────────
    val Border              = Color(0xFFE8EDF4)
    val Divider             = Color(0xFFEDF1F7)   // lighter divider

    // ── Text ──────────────────────────────────────────────────────────────────
    val TextPrimary         = Color(0xFF14243A)
    val TextSecondary       = Color(0xFF596B80)
    val TextMuted           = Color(0xFF758196)
    val TextOnPrimary       = Color(0xFFFFFFFF)   // text on blue backgrounds

    // ── Status ────────────────────────────────────────────────────────────────
    val Success             = Color(0xFF1F9D55)
    val SuccessSoft         = Color(0xFFE8F8EE)   // success background
    val Pending             = Color(0xFFE99A18)
    val PendingSoft         = Color(0xFFFFF6E5)   // pending background
    val Error               = Color(0xFFD92D35)
    val ErrorSoft           = Color(0xFFFEECEE)   // error background

    // ── Category accent tints ─────────────────────────────────────────────────
    val CategoryGamesBg     = Color(0xFFEFEAFE)
    val CategoryGamesIcon   = Color(0xFF7B61FF)
    val CategoryInternetBg  = Color(0xFFE6F2FF)
    /**
     * Holds the same value as PrimaryBlue but is a separate constant, so changing one does not
     * change the other.
     */
    val CategoryInternetIcon= Color(0xFF087AF0)
    val CategoryRechargeBg  = Color(0xFFE5F7F3)
    val CategoryRechargeIcon= Color(0xFF0D9488)
    val CategoryOtherBg     = Color(0xFFE7F7EE)
    val CategoryOtherIcon   = Color(0xFF16A34A)

    // ── Shadow tint ───────────────────────────────────────────────────────────
    val ShadowColor         = Color(0xFF0F172A)

    // ── Operator accent colors ────────────────────────────────────────────────
    val OperatorAwcc        = Color(0xFF0066B3)
    /**
     * Operator accents are not part of the Material color scheme, so they reach the UI only where
     * code names them directly.
     */
    val OperatorRoshan      = Color(0xFFE30613)
    val OperatorEtisalat    = Color(0xFF719E19)
    val OperatorAtoma       = Color(0xFFE85D04)
    val OperatorSalaam      = Color(0xFF00875A)
}
