/*
 * Submits a password change built from the current password, the new password and the code, and
 * clears the form only when the server accepts it.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.JahanApi
import com.example.data.remote.JahanApiException
import io.ktor.http.HttpMethod
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun passwordEditorChangePassword(first: Boolean, old: MutableState<String>, pass: MutableState<String>, repeat: MutableState<String>, code: MutableState<String>, fid: MutableState<String>, secret: MutableState<String>, notice: MutableState<String>, busy: MutableState<Boolean>, done: () -> Unit) {
    try {
        JahanApi.request(HttpMethod.Post, "/api/auth/password/change", buildJsonObject {
            put("current_password", old.value)
            put("password", pass.value)
            put("code", code.value)
            // factor_id is sent only when first is true; otherwise the request carries no factor
            // id.
            if (first) put("factor_id", fid.value)
        })
        // repeat is never sent, yet it is wiped with the other fields before done() runs, so no
        // password stays in state.
        old.value = ""
        pass.value = ""
        repeat.value = ""
        code.value = ""
        secret.value = ""
        done()
    } catch (e: Exception) {
        // The code is cleared on every failure, forcing a fresh one; status 429 gets a retry-later
        // notice and all else a generic one.
        code.value = ""
        notice.value =
            if ((e as? JahanApiException)?.statusCode == 429) {
                "تلاش\u200cهای زیاد؛ چند دقیقه بعد دوباره کوشش کنید."
            } else {
                "تغییر تأیید نشد. رمز فعلی و کد تازه را بررسی کنید."
            }
    } finally {
        busy.value = false
    }
}
