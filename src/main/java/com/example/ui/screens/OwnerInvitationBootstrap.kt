/*
 * Asks the server, via an empty POST, to issue the owner's initial password and writes a sign-in
 * notice containing it into info. Any failure instead shows a fixed notice that reissue is
 * refused, and busy is cleared either way.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.JahanApi
import io.ktor.http.HttpMethod
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun ownerInvitationBootstrap(info: MutableState<String>, busy: MutableState<Boolean>) {
    try {
        val r = JahanApi.request(HttpMethod.Post, "/api/manager/owner-bootstrap", buildJsonObject { })
        // getValue throws if the reply lacks "initial", so a malformed response also ends in the
        // catch branch.
        info.value =
            "شناسه: owner@demo.example\n" +
                "رمز اولیه (۳۰ دقیقه اعتبار):\n" +
                Json.parseToJsonElement(r.data).jsonObject.getValue("initial").jsonPrimitive.content
    } catch (e: Exception) {
        info.value = "رمز صادر نشد. اگر رمزساز یا رمز شخصی مالک فعال باشد، صدور دوباره مجاز نیست."
    } finally {
        busy.value = false
    }
}
