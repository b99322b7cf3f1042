/*
 * Every function here returns Nothing through unavailable, which throws an IllegalStateException
 * via error, so callers get no seed, hash or account id.
 */
package com.example.data.local

import com.example.domain.model.UserRole

object LocalAccounts {
// Local account handling is disabled; every entry point fails.
private fun unavailable(): Nothing = error("اتصال امن به سرویس حساب الزامی است.")
suspend fun seedIfEmpty(dao: ArianaDao): Unit = unavailable()

fun hashPassword(password: String): String = unavailable()

fun accountId(role: UserRole): String = unavailable()
}
