/*
 * Posts the six registration fields as a guest request, shows the reply's message and clears the
 * fields; any exception shows a fixed notice instead, and busy ends false either way.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.json.JSONObject

internal suspend fun submitCustomerRegistration(
    fields: SnapshotStateList<String>,
    notice: MutableState<String>,
    busy: MutableState<Boolean>
) {
    try {
        // Field values are kept in the same order as these keys.
        val payload = JSONObject().apply {
            listOf("name", "phone", "nationalId", "province", "password", "confirmation").forEachIndexed { index, key ->
                put(key, fields[index])
            }
        }
        val response = guestRequest("auth/register", payload)
        notice.value = JSONObject(response).getString("message")
        // Reached only after the reply parses, so a failed attempt keeps what the user typed.
        fields.indices.forEach { fields[it] = "" }
    } catch (_: Exception) {
        notice.value = "درخواست ارسال نشد. مشخصات و اتصال اینترنت را بررسی کنید."
    } finally {
        busy.value = false
    }
}
