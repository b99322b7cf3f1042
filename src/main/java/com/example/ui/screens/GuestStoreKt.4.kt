/*
 * Manager screen helpers that load pending registrations from the server and send review decisions
 * for them. All state lives in Compose MutableState holders passed in by the caller, and each
 * network call runs in a coroutine launched on the given scope. A decision is posted with the
 * current verified flag and phone text. On success the list is fetched again so it shows the
 * change.
 */
package com.example.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.data.remote.JahanApi
import io.ktor.http.HttpMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONArray
import org.json.JSONObject

/**
 * These getters, and setVerified below, only read or write a holder's value, so callers can pass
 * the holders themselves instead of snapshots.
 */
private fun requestsOf(state: MutableState<List<JSONObject>>): List<JSONObject> = state.value

private fun infoOf(state: MutableState<String>): String = state.value

private fun selectedOf(state: MutableState<JSONObject?>): JSONObject? = state.value

private fun docOf(state: MutableState<String>): String = state.value

private fun phoneOf(state: MutableState<String>): String = state.value

private fun verifiedOf(state: MutableState<Boolean>): Boolean = state.value

fun setVerified(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun loadRegistrations(scope: CoroutineScope, requests: MutableState<List<JSONObject>>, info: MutableState<String>) {
    scope.launch {
        // A network error and a JSONArray parse error both end in onFailure, which sets the same
        // load-failure message.
        runCatching {
            val data = JahanApi.request(HttpMethod.Get, "/api/manager/registrations").data
            JSONArray(data)
        }.onSuccess {
            // The list is rebuilt in array order, and an empty array gives an empty list.
            setRequests(requests, List(it.length()) { index -> it.getJSONObject(index) })
        }.onFailure { setInfo(info, "دریافت درخواست‌ها ممکن نشد.") }
    }
}

/**
 * Only launches registrationReviewAction on the scope and passes the holders through unchanged.
 */
private fun launchRegistrationReviewAction(
    scope: CoroutineScope,
    registration: JSONObject,
    verified: MutableState<Boolean>,
    phone: MutableState<String>,
    selected: MutableState<JSONObject?>,
    doc: MutableState<String>,
    info: MutableState<String>,
) {
    scope.launch {
        registrationReviewAction(registration, verified, phone, selected, doc, info)
    }
}

private fun reviewRegistration(
    scope: CoroutineScope,
    registration: JSONObject,
    verified: MutableState<Boolean>,
    phone: MutableState<String>,
    selected: MutableState<JSONObject?>,
    doc: MutableState<String>,
    info: MutableState<String>,
    requests: MutableState<List<JSONObject>>,
    action: String,
) {
    scope.launch {
        // A registration without an "id" makes getString throw inside runCatching, so it ends as a
        // failed decision.
        runCatching {
            JahanApi.request(HttpMethod.Post, "/api/manager/registrations/${registration.getString("id")}", buildJsonObject {
                put("action", action)
                // phoneVerified and identityVerified both take the one verified flag, and
                // verifiedPhone is the typed phone text at send time.
                put("phoneVerified", verifiedOf(verified))
                put("identityVerified", verifiedOf(verified))
                put("verifiedPhone", phoneOf(phone))
            })
        }.onSuccess {
            setSelected(selected, null)
            setDoc(doc, "")
            setInfo(info, "تصمیم ثبت شد.")
            // The list is fetched again after a decision so the reviewed entry reflects its new
            // status.
            loadRegistrations(scope, requests, info)
        }.onFailure {
            setInfo(info, "تصمیم ثبت نشد.")
            // The selection and document text are also cleared on failure, so the reviewer must
            // pick the registration again.
            setSelected(selected, null)
            setDoc(doc, "")
        }
    }
}

/**
 * The button sends the "approve" action through reviewRegistration.
 */
@Composable
private fun registrationReviewButton(
    scope: CoroutineScope,
    registration: JSONObject,
    verified: MutableState<Boolean>,
    phone: MutableState<String>,
    selected: MutableState<JSONObject?>,
    doc: MutableState<String>,
    info: MutableState<String>,
    requests: MutableState<List<JSONObject>>,
) {
    // Approval is only possible once the verified phone matches the registration's phone.
    TextButton(
        onClick = { reviewRegistration(scope, registration, verified, phone, selected, doc, info, requests, "approve") },
        enabled = verifiedOf(verified) && phoneOf(phone) == registration.getString("phone"),
    ) { Text("تأیید") }
}
