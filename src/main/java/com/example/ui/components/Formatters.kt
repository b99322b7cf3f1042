/*
 * Display helpers for catalog labels, image-key and operator-code lookups, and date-time text
 * built from the default calendar and time zone.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.Color
import com.example.R
import com.example.domain.model.AfghanPhoneUtils
import com.example.ui.theme.ArianaColors
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Force Latin digits and normalize digit grouping (US locale) for labels like "1,800 UC". */
fun formatLatinCatalogLabel(raw: String): String {
    var s = AfghanPhoneUtils.toAsciiDigits(raw)
    // Only a leading number followed by a UC, CP, GB or MB unit is regrouped; for example, "1800
    // UC" becomes "1,800 UC".
    val amountMatch = Regex("^([0-9,]+)(\\s+(?:UC|CP|GB|MB)\\b.*)$", RegexOption.IGNORE_CASE).matchEntire(s)
    if (amountMatch != null) {
        // Too many digits make n null, leaving s as toAsciiDigits returned it.
        val n = amountMatch.groupValues[1].replace(",", "").toLongOrNull()
        if (n != null) {
            s = NumberFormat.getIntegerInstance(Locale.US).format(n) + amountMatch.groupValues[2]
        }
    }
    return s
}

/** Maps a catalogue image key to its bundled game drawable, or null when there is none. */
fun drawableForImageKey(imageKey: String): Int? =
    when (imageKey.lowercase(Locale.ROOT)) {
        "np_freefire", "freefire" -> R.drawable.ref_gamefree
        "np_cod", "cod" -> R.drawable.ref_gamecod
        "pubg", "np_pubg" -> R.drawable.ref_gamepubg
        else -> null
    }

fun formatPersianDateTime(epochMs: Long): String {
    // Indexed by Calendar.MONTH, which is zero-based, so January maps to the first entry.
    val months = listOf(
        "جنوری",
        "فبروری",
        "مارچ",
        "اپریل",
        "می",
        "جون",
        "جولای",
        "آگست",
        "سپتمبر",
        "اکتوبر",
        "نوامبر",
        "دسامبر"
    )
    val c = Calendar.getInstance().apply { timeInMillis = epochMs }
    val day = c.get(Calendar.DAY_OF_MONTH)
    val monthIdx = c.get(Calendar.MONTH)
    val year = c.get(Calendar.YEAR)
    // Locale.US gives Latin digits; formatting uses the default time zone, like the Calendar
    // fields.
    val time = SimpleDateFormat("HH:mm", Locale.US).format(Date(epochMs))
    return "$day ${months[monthIdx]} $year، $time"
}

fun formatShortTime(epochMs: Long): String {
    // Zero or negative timestamps return a fixed placeholder instead of a 1970 date.
    if (epochMs <= 0L) return "نامشخص"
    val sdf = SimpleDateFormat("HH:mm - dd/MM", Locale.US)
    return sdf.format(Date(epochMs))
}

/**
 * Matching ignores case; unknown codes fall back to primary blue.
 */
fun providerBrandColor(code: String): Color =
    when (code.uppercase(Locale.ROOT)) {
        "ROSHAN" -> ArianaColors.OperatorRoshan
        "SALAAM" -> ArianaColors.OperatorSalaam
        "ETISALAT" -> ArianaColors.OperatorEtisalat
        "AWCC" -> ArianaColors.OperatorAwcc
        "ATOMA" -> ArianaColors.OperatorAtoma
        else -> ArianaColors.PrimaryBlue
    }
