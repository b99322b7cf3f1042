/*
 * Holds a composable label lambda as one shared value, so each use reuses the same instance.
 */
package com.example.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Extracted Compose lambdas from [ArianaNavigation].
 */
object ComposableSingletonsArianaNavigation {
  /**
   * Needs a RowScope receiver, and the text is fixed.
   */
  val accountLabel: @Composable (RowScope.() -> Unit) = { Text(text = "حساب کاربری") }
}
