/*
 * Holds fixed composable lambdas, each created once and kept in a val so every use shares the same
 * instance. Most draw one Text label in a RowScope, one shows RegistrationReview as lazy-list item
 * content, and one takes no receiver.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.ui.theme.ArianaColors

internal object ComposableSingletonsAdminUsersAndCatalogScreensKt {
    internal val lambda1359141971: @Composable RowScope.() -> Unit = @Composable {
        Text("درخواست‌های ایجاد و بازیابی حساب")
    }

    /**
     * Needs LazyItemScope, so it only fits as lazy-list item content. It takes no item data, so
     * every item shows the same RegistrationReview.
     */
    internal val lambda1598178178: @Composable LazyItemScope.() -> Unit = @Composable {
        RegistrationReview()
    }

    internal val lambda1599580628: @Composable RowScope.() -> Unit = @Composable {
        Text("انصراف")
    }

    internal val lambda1627068569: @Composable () -> Unit = @Composable {
        Text("تأیید انتقال از صندوق")
    }

    /**
     * The only label here with a color, ArianaColors.PrimaryBlue; the others use Text's default.
     */
    internal val lambda53787019: @Composable RowScope.() -> Unit = @Composable {
        Text("ویرایش بسته", color = ArianaColors.PrimaryBlue)
    }

    internal val lambda142503760: @Composable RowScope.() -> Unit = @Composable {
        Text("ویرایش")
    }

    /**
     * Same content as the lambda above, yet a distinct object.
     */
    internal val lambda735791454: @Composable RowScope.() -> Unit = @Composable {
        Text("ویرایش")
    }

    internal val lambda945430022: @Composable RowScope.() -> Unit = @Composable {
        Text("ویرایش")
    }

    internal val lambda1800028268: @Composable RowScope.() -> Unit = @Composable {
        Text("ویرایش")
    }
}
