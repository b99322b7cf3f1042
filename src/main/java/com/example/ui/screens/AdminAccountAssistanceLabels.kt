/*
 * Holds fixed composable lambdas that each render a single Persian Text label, so the admin
 * account assistance screen can reuse one instance instead of building a new lambda on each
 * recomposition. The RowScope lambdas fit button content slots, while the receiverless ones at the
 * end fit slots such as text field labels.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared button and label contents used by the admin account assistance screen.
object AdminAccountAssistanceLabels {
    /**
     * The integer key identifies this lambda to the composer, and false leaves it untracked, which
     * suffices because the body reads no state and its text never changes.
     */
    internal val reviewAndApproveLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -335281614,
            false,
            @Composable fun RowScope.() { Text("بررسی و تأیید") }
        ) as (@Composable RowScope.() -> Unit)

    /**
     * Same cancel label as totpSetupCancelLabel, but kept as a separate instance with its own key, so
     * each call site keeps its own identity.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1464069736,
            false,
            @Composable fun RowScope.() { Text("انصراف") }
        ) as (@Composable RowScope.() -> Unit)

    /**
     * Confirms the code-generator setup; it belongs with the cancel label that follows.
     */
    internal val confirmTotpLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1110977352,
            false,
            @Composable fun RowScope.() { Text("تأیید رمزساز") }
        ) as (@Composable RowScope.() -> Unit)

    /**
     * Its text matches cancelLabel, but the key differs, so the composer treats the two as
     * distinct.
     */
    internal val totpSetupCancelLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1562569366,
            false,
            @Composable fun RowScope.() { Text("انصراف") }
        ) as (@Composable RowScope.() -> Unit)

    internal val issueActivationCodeLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -2133912175,
            false,
            @Composable fun RowScope.() { Text("صدور کد فعال\u200cسازی برای مشتری") }
        ) as (@Composable RowScope.() -> Unit)

    /**
     * A one-word reject label meant for a button row, like the others in this group.
     */
    internal val rejectLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1157772183,
            false,
            @Composable fun RowScope.() { Text("رد") }
        ) as (@Composable RowScope.() -> Unit)

    /**
     * Confirms that the code was delivered to the customer.
     */
    internal val codeDeliveredLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            1732513201,
            false,
            @Composable fun RowScope.() { Text("کد را رساندم") }
        ) as (@Composable RowScope.() -> Unit)

    /**
     * Label for issuing a recovery code to the customer, alongside issueActivationCodeLabel.
     */
    internal val issueRecoveryCodeLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            236109128,
            false,
            @Composable fun RowScope.() { Text("صدور کد بازیابی برای مشتری") }
        ) as (@Composable RowScope.() -> Unit)

    internal val setUpTotpAppLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            1256518628,
            false,
            @Composable fun RowScope.() { Text("راه\u200cاندازی برنامه\u0654 رمزساز") }
        ) as (@Composable RowScope.() -> Unit)

    /**
     * A retry label, likely shown after a failed operation.
     */
    internal val retryLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            117298495,
            false,
            @Composable fun RowScope.() { Text("تلاش دوباره") }
        ) as (@Composable RowScope.() -> Unit)

    /**
     * A refresh label that also uses a zero-width non-joiner inside the word.
     */
    internal val refreshLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            2009983105,
            false,
            @Composable fun RowScope.() { Text("تازه\u200cسازی") }
        ) as (@Composable RowScope.() -> Unit)

    /**
     * The last RowScope lambda; the three below take no receiver.
     */
    internal val issuePrivateCodeLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            704604375,
            false,
            @Composable fun RowScope.() { Text("صدور کد خصوصی") }
        ) as (@Composable RowScope.() -> Unit)

    /**
     * This lambda has no RowScope receiver, so it suits slots typed as a plain composable, such as
     * a field label.
     */
    internal val totpCodeFieldLabel: @Composable () -> Unit =
        composableLambdaInstance(
            2083699534,
            false,
            @Composable fun() { Text("کد شش\u200cرقمی رمزساز") }
        ) as (@Composable () -> Unit)

    /**
     * A field label asking for the customer's full name.
     */
    internal val customerNameFieldLabel: @Composable () -> Unit =
        composableLambdaInstance(
            884913330,
            false,
            @Composable fun() { Text("نام کامل مشتری") }
        ) as (@Composable () -> Unit)

    /**
     * A field label asking for the customer's mobile number.
     */
    internal val customerPhoneFieldLabel: @Composable () -> Unit =
        composableLambdaInstance(
            1306872685,
            false,
            @Composable fun() { Text("شماره موبایل مشتری") }
        ) as (@Composable () -> Unit)
}
