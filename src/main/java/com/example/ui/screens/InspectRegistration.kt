/*
 * Asks the manager registrations endpoint to inspect registration r, then puts its nationalId into
 * doc and makes r the selected one. Any failure writes a message to info instead, including a
 * response that has no nationalId.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.remote.JahanApi

import io.ktor.http.HttpMethod

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

import org.json.JSONObject

internal suspend fun inspectRegistration(
    r: JSONObject,
    doc: MutableState<String>,
    phone: MutableState<String>,
    verified: MutableState<Boolean>,
    selected: MutableState<JSONObject?>,
    info: MutableState<String>,
) {
    runCatching {
        val body = buildJsonObject { put("action", "inspect") }
        val result = JahanApi.request(
            HttpMethod.Post,
            "/api/manager/registrations/${r.getString("id")}",
            body,
        )
        // Because this lookup runs inside runCatching, a missing field leaves phone, verified and
        // selected untouched.
        JSONObject(result.data).getString("nationalId")
    }.onSuccess { number ->
        doc.value = number
        // Clearing phone and verified here stops state left over from an earlier registration from
        // carrying over.
        phone.value = ""
        verified.value = false
        selected.value = r
    }.onFailure {
        info.value = "نمایش درخواست ممکن نشد."
    }
}
