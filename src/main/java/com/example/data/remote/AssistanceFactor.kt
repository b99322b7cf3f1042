/*
 * One TOTP factor offered in the account-assistance unlock: its server id and the label shown.
 */
package com.example.data.remote

data class AssistanceFactor(val id: String, val label: String)
