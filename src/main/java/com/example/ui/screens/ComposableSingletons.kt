/*
 * Holds fixed composable lambdas that each draw one Persian text label for an admin authenticator
 * rotation screen, so callers reuse one instance rather than building new lambdas each time.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$AdminTotpRotationUiKt` {
    /**
     * Plain composable with no receiver, unlike the RowScope lambdas below.
     */
    internal val `lambda$1636888467`: @Composable () -> Unit = {
        Text("کد شش‌رقمی رمزساز تازه")
    }

    /**
     * RowScope receiver lets these lambdas be passed where row content such as a button body is
     * expected.
     */
    internal val `lambda$-1891249412`: @Composable RowScope.() -> Unit = {
        Text("حذف رمزساز قبلی")
    }

    internal val `lambda$2007418002`: @Composable RowScope.() -> Unit = {
        Text("دوباره بررسی کن")
    }

    internal val `lambda$2009314045`: @Composable RowScope.() -> Unit = {
        Text("تأیید رمزساز تازه")
    }

    internal val `lambda$-37500481`: @Composable RowScope.() -> Unit = {
        Text("تعویض رمزساز مدیر")
    }
}
