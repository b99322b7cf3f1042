/*
 * Test steps shared by the MainActivity tests: waiting for text (the app does its network work on
 * background threads) and signing in from the guest storefront.
 */
package com.example.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 60_000) =
    waitUntil(timeoutMillis) {
        onAllNodes(hasText(text, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

fun ComposeTestRule.waitForTag(tag: String, timeoutMillis: Long = 60_000) =
    waitUntil(timeoutMillis) {
        onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

// Brings a node into view, in a lazy list even before it is composed, and returns it.
fun ComposeTestRule.scrollTo(text: String, byTag: Boolean = false): SemanticsNodeInteraction {
    val matcher = if (byTag) hasTestTag(text) else hasText(text)
    if (onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) onNode(hasScrollToNodeAction()).performScrollToNode(matcher)
    return onNode(matcher).performScrollTo()
}

// Prints every text on the screen, one a line (the README's start command shows the first screen so).
fun ComposeTestRule.printScreen() =
    onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
        .forEach { node -> node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.forEach { println(it) } }

// The manager's dashboard once unlocked and its sales card has landed, which moves the buttons below it.
fun ComposeTestRule.awaitManagerDashboard() {
    waitForText("درخواست‌های حساب")
    waitUntil(60_000) { onAllNodes(hasText("در حال دریافت…")).fetchSemanticsNodes().isEmpty() }
}

fun ComposeTestRule.signIn(identifier: String, password: String) {
    // From the storefront, any tab but Home leads to the login screen.
    if (onAllNodes(hasTestTag("login_identifier_input")).fetchSemanticsNodes().isEmpty()) {
        waitForTag("bottom_nav_orders")
        onNodeWithTag("bottom_nav_orders").performClick()
        waitForTag("login_identifier_input")
    }
    onNodeWithTag("login_identifier_input").performTextReplacement(identifier)
    onNodeWithTag("login_password_input").performTextReplacement(password)
    onNodeWithTag("login_submit_button").performScrollTo().performClick()
}
