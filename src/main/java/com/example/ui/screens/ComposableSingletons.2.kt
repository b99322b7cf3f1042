/*
 * Holds fixed Compose content blocks for payment-method screens, each a Text or a progress bar
 * that takes no parameters. Because each block is stored once as a val in a single object, it is
 * built one time and the same instance is reused wherever it is passed. RowScope blocks fit button
 * content slots, and LazyItemScope blocks fit lazy-list items.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.ui.theme.ArianaTypography

internal object `ComposableSingletons$PaymentMethodScreensKt` {
  /**
   * The label reads "refresh payment methods".
   */
  internal val `lambda$-1013480364`: @Composable RowScope.() -> Unit = { ->
    Text(
      text = "تازه‌سازی روش‌های پرداخت", 
    )
  }

  /**
   * The progress bar is indeterminate because no progress value is given, and it stretches to the
   * full item width.
   */
  internal val `lambda$-1803429274`: @Composable LazyItemScope.() -> Unit = { ->
    LinearProgressIndicator(
      modifier = Modifier.fillMaxWidth(), 
    )
  }

  internal val `lambda$-47293990`: @Composable RowScope.() -> Unit = { ->
    Text(
      text = "تلاش دوباره", 
    )
  }

  /**
   * Shown when the list is empty, using the theme's secondary text style.
   */
  internal val `lambda$2100981470`: @Composable LazyItemScope.() -> Unit = { ->
    Text(
      text = "هنوز هیچ روش پرداختی ثبت نشده است.", 
      style = ArianaTypography.Secondary, 
    )
  }

  internal val `lambda$-1936228116`: @Composable RowScope.() -> Unit = { ->
    Text(
      text = "ویرایش", 
    )
  }

  internal val `lambda$1549930211`: @Composable RowScope.() -> Unit = { ->
    Text(
      text = "بایگانی", 
    )
  }

  internal val `lambda$699891215`: @Composable RowScope.() -> Unit = { ->
    Text(
      text = "بایگانی", 
    )
  }

  internal val `lambda$983876753`: @Composable RowScope.() -> Unit = { ->
    Text(
      text = "انصراف", 
    )
  }

  /**
   * It has no receiver scope, so it suits plain slots such as a dialog's text. It says archiving
   * hides the method from new requests but keeps the data of earlier requests.
   */
  internal val `lambda$498377879`: @Composable () -> Unit = { ->
    Text(
      text = "این روش برای درخواست‌های جدید نمایش داده نمی‌شود؛ معلومات درخواست‌های قبلی حفظ می‌شود.", 
    )
  }

  internal val `lambda$1330664068`: @Composable RowScope.() -> Unit = { ->
    Text(
      text = "بستن", 
    )
  }

  internal val `lambda$-881396808`: @Composable RowScope.() -> Unit = { ->
    Text(
      text = "برداشتن تصویر از این روش", 
    )
  }

  internal val `lambda$-238462682`: @Composable RowScope.() -> Unit = { ->
    Text(
      text = "بستن", 
    )
  }

  internal val `lambda$-1921181441`: @Composable () -> Unit = { ->
    Text(
      text = "روش پرداخت هنگام ثبت درخواست", 
    )
  }
}
