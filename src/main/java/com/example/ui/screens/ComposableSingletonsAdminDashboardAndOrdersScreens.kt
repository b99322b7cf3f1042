/*
 * Keeps Persian payment and receipt labels as shared composable lambdas for slot content.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAdminDashboardAndOrdersScreens {
    internal var `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("روش پرداخت زمان ثبت")
    }

    internal var `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("مشاهده\u0654 رسید خصوصی")
    }

    /**
     * This one has no RowScope receiver, so any plain composable slot accepts it.
     */
    internal var `lambda-3`: @Composable () -> Unit = {
        Text("رسید پرداخت")
    }

    internal var `lambda-4`: @Composable RowScope.() -> Unit = {
        Text("بستن")
    }
}
