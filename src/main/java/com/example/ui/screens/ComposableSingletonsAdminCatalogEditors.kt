/*
 * Keeps reusable Persian text labels as shared composable lambdas with a RowScope receiver, so
 * they fit Row-scoped content slots.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsAdminCatalogEditors {
    /**
     * Only this label sets a color; White overrides the inherited content color.
     */
    internal var `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("ذخیره تغییرات", color = Color.White)
    }

    internal var `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("انصراف")
    }

    internal var `lambda-3`: @Composable RowScope.() -> Unit = {
        Text("بایگانی")
    }
}
