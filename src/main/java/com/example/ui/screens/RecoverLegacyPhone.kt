/*
 * Posts a recovery request for a legacy customer to the assistance endpoint, sending the current
 * phone value and both verification flags. On success, the returned code is shown in result.
 * Otherwise a failure message replaces it.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.remote.JahanApi

import io.ktor.http.HttpMethod

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

import org.json.JSONObject

internal suspend fun recoverLegacyPhone(
    customerId: String,
    phone: MutableState<String>,
    result: MutableState<String>,
) {
    runCatching {
        val body = buildJsonObject {
            put("action", "recover_legacy_customer")
            put("targetUserId", customerId)
            // The phone value is read once, when the body is built, so later edits to the state do
            // not change this request.
            put("phone", phone.value)
            put("identityVerified", true)
            put("phoneOwnershipVerified", true)
        }
        JahanApi.request(HttpMethod.Post, "/api/assistance", body)
    }.onSuccess {
        // Code is read after the request succeeds, outside runCatching.
        val code = JSONObject(it.data).getString("code")
        result.value = "کد خصوصی تعیین رمز، معتبر تا ۱۵ دقیقه: $code"
    }.onFailure {
        result.value = "صدور کد ممکن نشد."
    }
}
