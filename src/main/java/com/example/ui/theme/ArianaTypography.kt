/*
 * Defines the app's text styles as ready-made TextStyle values, each fixing color, size, weight,
 * font family and line height. vazirmatnFontFamily backs every style except BrandLatin, which uses
 * interFontFamily. Colors come from ArianaColors, so a Text using one of these styles is drawn in
 * that color unless the caller overrides it, for example with copy(color = ...). Callers read
 * these styles directly as ArianaTypography members, because Theme.kt passes
 * arianaMaterialTypography to MaterialTheme instead of this object.
 */
package com.example.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.R

val vazirmatnFontFamily = FontFamily(
    Font(R.font.vazir_regular, FontWeight.Normal),
    Font(R.font.vazir_medium, FontWeight.Medium),
    Font(R.font.vazir_bold, FontWeight.Bold)
)

val interFontFamily = FontFamily(Font(R.font.inter))

/**
 * Sizes step down from DisplayHero at 26sp to Caption at 11sp, with BrandLatin at 18sp outside
 * that sequence. Line height is set per style rather than as a fixed ratio: Body is 14sp over 21sp
 * (a 1.5 ratio), BodyMedium is 14sp over 20sp, and ScreenTitle is 16sp over 28sp (1.75).
 * BalanceAmount uses white text (TextOnPrimary), so it is readable only on a blue or other dark
 * container.
 */
object ArianaTypography {
    // Vazirmatn is used for most text; Inter only for Latin text such as the brand name.

    // ── Balance display (large numeric) ──────────────────────────────────────
    val DisplayHero = TextStyle(
        color       = ArianaColors.TextPrimary,
        fontSize    = 26.sp,
        fontWeight  = FontWeight.ExtraBold,
        fontFamily  = vazirmatnFontFamily,
        lineHeight  = 36.sp
    )

    // ── Prominent prices/balances on blue cards ───────────────────────────────
    val BalanceAmount = TextStyle(
        color       = ArianaColors.TextOnPrimary,
        fontSize    = 24.sp,
        fontWeight  = FontWeight.Bold,
        fontFamily  = vazirmatnFontFamily,
        lineHeight  = 32.sp
    )

    // ── Page titles in header ─────────────────────────────────────────────────
    val ScreenTitle = TextStyle(
        color       = ArianaColors.TextPrimary,
        fontSize    = 16.sp,
        fontWeight  = FontWeight.Bold,
        fontFamily  = vazirmatnFontFamily,
        lineHeight  = 28.sp
    )

    // ── Section headings ──────────────────────────────────────────────────────
    val SectionHeading = TextStyle(
        color       = ArianaColors.TextPrimary,
        fontSize    = 15.sp,
        fontWeight  = FontWeight.Bold,
        fontFamily  = vazirmatnFontFamily,
        lineHeight  = 24.sp
    )

    // ── Card product names ────────────────────────────────────────────────────
    val CardTitle = TextStyle(
        color       = ArianaColors.TextPrimary,
        fontSize    = 14.sp,
        fontWeight  = FontWeight.Bold,
        fontFamily  = vazirmatnFontFamily,
        lineHeight  = 21.sp
    )

    // ── Body text / descriptions ──────────────────────────────────────────────
    val Body = TextStyle(
        color       = ArianaColors.TextPrimary,
        fontSize    = 14.sp,
        fontWeight  = FontWeight.Normal,
        fontFamily  = vazirmatnFontFamily,
        lineHeight  = 21.sp
    )

    // ── Body medium (slightly heavier for labels/inputs) ──────────────────────
    val BodyMedium = TextStyle(
        color       = ArianaColors.TextPrimary,
        fontSize    = 14.sp,
        fontWeight  = FontWeight.Medium,
        fontFamily  = vazirmatnFontFamily,
        lineHeight  = 20.sp
    )

    // ── Secondary / meta info ─────────────────────────────────────────────────
    val Secondary = TextStyle(
        color       = ArianaColors.TextSecondary,
        fontSize    = 12.sp,
        fontWeight  = FontWeight.Normal,
        fontFamily  = vazirmatnFontFamily,
        lineHeight  = 18.sp
    )

    // ── Caption / small label ─────────────────────────────────────────────────
    val Caption = TextStyle(
        color       = ArianaColors.TextSecondary,
        fontSize    = 11.sp,
        fontWeight  = FontWeight.Medium,
        fontFamily  = vazirmatnFontFamily,
        lineHeight  = 16.sp
    )

    // ── Latin text (brand name) ───────────────────────────────────────────────
    val BrandLatin = TextStyle(
        color       = ArianaColors.TextPrimary,
        fontSize    = 18.sp,
        fontWeight  = FontWeight.Bold,
        fontFamily  = interFontFamily,
        lineHeight  = 24.sp
    )
}
