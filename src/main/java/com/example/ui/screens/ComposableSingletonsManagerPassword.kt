/*
 * Keeps fixed text labels as stored composable lambdas, each emitting one Text with the default
 * style. Being vals of an object, each is built once on first access and then shared by every
 * caller.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsManagerPasswordKt
{

    // The RowScope receiver means this can only be invoked as row content, such as a button's
    // content slot.
    internal val `lambda$-825048429`: @Composable RowScope.() -> Unit = {
        Text("\u062e\u0631\u0648\u062c")
    }

    internal val `lambda$-1367519905`: @Composable RowScope.() -> Unit = {
        Text("\u062a\u062d\u0648\u06cc\u0644 \u0631\u0645\u0632 \u0627\u0648\u0644\u06cc\u0647 \u0628\u0647 \u0645\u0627\u0644\u06a9")
    }

    internal val `lambda$1410372129`: @Composable RowScope.() -> Unit = {
        Text("\u0635\u062f\u0648\u0631 \u0631\u0645\u0632 \u0627\u0648\u0644\u06cc\u0647")
    }

    internal val `lambda$1203612488`: @Composable RowScope.() -> Unit = {
        Text("\u0628\u0633\u062a\u0646")
    }

    // This one has no RowScope receiver, so it fits slots typed as a plain composable function
    // rather than row content.
    internal val `lambda$1750124237`: @Composable () -> Unit = {
        Text("\u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0627\u0648\u0644\u06cc\u0647\u0654 \u0645\u0627\u0644\u06a9")
    }

    internal val `lambda$428070633`: @Composable RowScope.() -> Unit = {
        Text("\u0631\u0627\u0647\u200c\u0627\u0646\u062f\u0627\u0632\u06cc \u0631\u0645\u0632\u0633\u0627\u0632 \u0631\u0648\u06cc \u06af\u0648\u0634\u06cc")
    }

}
