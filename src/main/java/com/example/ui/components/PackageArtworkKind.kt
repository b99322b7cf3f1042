/*
 * Seven fixed palettes for package artwork, each holding light, accent, dark and soft ARGB colours
 * and a short text that PackagePainter draws on the large coin for Uc and Cp. The `.toInt()` calls
 * turn the opaque hex literals, which are too large for Int, into signed ARGB ints.
 */
package com.example.ui.components

internal enum class PackageArtworkKind(
    val light: Int,
    val accent: Int,
    val dark: Int,
    val soft: Int,
    val text: String,
) {
    Uc(0xFFFFEDAA.toInt(), 0xFFE4A225.toInt(), 0xFF824008.toInt(), 0xFFFFF7DE.toInt(), "UC"),
    Gem(0xFFB8FBFF.toInt(), 0xFF55A8E7.toInt(), 0xFF5B3DC6.toInt(), 0xFFEEF1FF.toInt(), ""),
    Cp(0xFFFFE4A4.toInt(), 0xFFEFA83D.toInt(), 0xFFA3430C.toInt(), 0xFFFFF3E4.toInt(), "CP"),
    Data(0xFFE2F8FF.toInt(), 0xFF58B7EE.toInt(), 0xFF144CCA.toInt(), 0xFFEAF7FF.toInt(), ""),
    Recharge(0xFFE6FFF4.toInt(), 0xFF42CD9B.toInt(), 0xFF05855D.toInt(), 0xFFEBFAF3.toInt(), "+"),
    Digital(0xFFF3DEFF.toInt(), 0xFFB387EE.toInt(), 0xFF6336BF.toInt(), 0xFFF6EFFF.toInt(), ""),
    Generic(0xFFE0ECFF.toInt(), 0xFF8CA5EF.toInt(), 0xFF414FBF.toInt(), 0xFFF0F3FF.toInt(), ""),
}
