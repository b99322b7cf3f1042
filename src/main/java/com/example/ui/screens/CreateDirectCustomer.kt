/*
 * Creates a customer through the manager endpoint, sending document as nationalId and unit as
 * currency, with identity and phone marked verified. The returned code goes into code and document
 * is cleared; any failure, including a reply lacking a code, sets a fixed msg instead, and busy is
 * always reset to false.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.JahanApi
import io.ktor.http.HttpMethod
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject

internal suspend fun createDirectCustomer(
    name: MutableState<String>,
    phone: MutableState<String>,
    document: MutableState<String>,
    unit: MutableState<String>,
    code: MutableState<String>,
    msg: MutableState<String>,
    busy: MutableState<Boolean>
) {
    try {
        val response = JahanApi.request(
            HttpMethod.Post,
            "/api/manager/customers/create",
            buildJsonObject {
                put("name", name.value)
                put("phone", phone.value)
                put("nationalId", document.value)
                put("currency", unit.value)
                put("identityVerified", true)
                put("phoneVerified", true)
            }
        )
        val created = JSONObject(response.data)
        code.value = created.getString("code")
        // Cleared only after the code is read, so a failed call keeps the entered ID.
        document.value = ""
    } catch (_: Exception) {
        msg.value = "ایجاد حساب تأیید نشد. شماره و فهرست مشتریان را بررسی کنید."
    } finally {
        busy.value = false
    }
}
