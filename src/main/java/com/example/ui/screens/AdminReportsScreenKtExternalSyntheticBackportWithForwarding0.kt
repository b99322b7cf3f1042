/*
 * Declares an empty internal class with no members or behavior.
 */
package com.example.ui.screens

internal class AdminReportsScreenKtExternalSyntheticBackportWithForwarding0
