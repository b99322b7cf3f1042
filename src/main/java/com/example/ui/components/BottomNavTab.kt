/*
 * Bottom-bar tabs, each pairing a route key with a displayed label.
 */
package com.example.ui.components

/**
 * Bottom bar tabs for the main authenticated flow.
 */
enum class BottomNavTab(val routeKey: String, val label: String) {
    HOME("home", "خانه"),
    SERVICES("services", "خدمات"),
    WALLET("wallet", "کیف پول"),
    ORDERS("orders", "سفارش\u200cها"),
    PROFILE("profile", "پروفایل"),
    TRANSACTIONS("transactions", "تراکنش\u200cها"),
    NETWORK("network", "شبکه")
}
