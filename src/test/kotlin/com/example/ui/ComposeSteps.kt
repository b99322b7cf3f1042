/*
 * Test steps shared by the MainActivity tests: waiting for text (the app does its network work on
 * background threads) and signing in from the guest storefront.
 */
package com.example.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 20_000) =
    waitUntil(timeoutMillis) {
        onAllNodes(hasText(text, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

fun AndroidComposeTestRule<*, *>.waitForTag(tag: String, timeoutMillis: Long = 20_000) =
    waitUntil(timeoutMillis) {
        onAllNodes(androidx.compose.ui.test.hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

// Brings a node of a lazy list into view (it may not be composed yet) and returns it.
fun AndroidComposeTestRule<*, *>.scrollTo(text: String): SemanticsNodeInteraction {
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
    return onNode(hasText(text))
}

// Prints every text on the screen, one a line (the README's start command shows the first screen so).
fun AndroidComposeTestRule<*, *>.printScreen() =
    onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
        .forEach { node -> node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.forEach { println(it) } }

fun AndroidComposeTestRule<*, *>.signIn(identifier: String, password: String) {
    waitForTag("bottom_nav_orders")
    onNodeWithTag("bottom_nav_orders").performClick()
    waitForTag("login_identifier_input")
    onNodeWithTag("login_identifier_input").performTextInput(identifier)
    onNodeWithTag("login_password_input").performTextInput(password)
    onNodeWithTag("login_submit_button").performScrollTo().performClick()
}
