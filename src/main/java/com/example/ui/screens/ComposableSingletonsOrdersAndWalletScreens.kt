/*
 * Keeps shared composable lambdas used as list items and row content: three styled text labels and
 * one EmptyState block. The LazyItemScope receivers on the first, second and fourth mean they can
 * only run as item content inside a lazy list. The third uses RowScope, so it fits row content. As
 * vals of an object, each is built once on first access and reused afterwards.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.example.ui.components.EmptyState
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography

internal object ComposableSingletonsOrdersAndWalletScreensKt
{

    // Calling copy changes only fontSize to 16 sp and keeps every other property of ScreenTitle.
    internal val `lambda$1985767551`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u06a9\u06cc\u0641 \u067e\u0648\u0644",
            style = ArianaTypography.ScreenTitle.copy(fontSize = 16.sp)
        )
    }

    internal val `lambda$1996831853`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u062f\u0631\u062e\u0648\u0627\u0633\u062a\u200c\u0647\u0627\u06cc \u0634\u0627\u0631\u0698 \u0627\u062e\u06cc\u0631",
            style = ArianaTypography.SectionHeading
        )
    }

    // Only the colour is set, so the font and size come from the surrounding text style.
    internal val `lambda$-1266313947`: @Composable RowScope.() -> Unit = {
        Text(
            "\u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0627\u0645\u0644",
            color = ArianaColors.PrimaryBlue
        )
    }

    // The two strings and the ReceiptLong outlined icon are passed by position, so what each one
    // means depends on the parameter order of EmptyState.
    internal val `lambda$-1995248052`: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            "\u0645\u0639\u0627\u0645\u0644\u0647\u200c\u0627\u06cc \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a",
            "\u0633\u0648\u0627\u0628\u0642 \u0634\u0627\u0631\u0698 \u062d\u0633\u0627\u0628 \u0648 \u062e\u0631\u06cc\u062f\u0647\u0627\u06cc \u0634\u0645\u0627 \u0627\u06cc\u0646\u062c\u0627 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u0646\u062f.",
            Icons.Outlined.ReceiptLong
        )
    }

}
