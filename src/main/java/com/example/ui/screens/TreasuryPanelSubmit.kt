/*
 * Submits either a treasury deposit or a reversal, chosen by the value of confirm, via
 * JahanApi.rpc with the current idempotency key. Success rotates the key, clears the form fields
 * and confirm, and increments seq. Failure clears confirm and sets err. busy is reset in every
 * case.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.example.data.remote.JahanApi

import java.util.UUID

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun treasuryPanelSubmit(
    confirm: MutableState<String>, kind: String, minor: Long?, unit: MutableState<String>,
    doc: MutableState<String>, note: MutableState<String>, key: MutableState<String>,
    amount: MutableState<String>,
    seq: MutableIntState,
    err: MutableState<String>, busy: MutableState<Boolean>
) {
    try {
        // "fund" records a deposit; any other value is the entry to reverse.
        if (confirm.value == "fund") JahanApi.rpc("jahan_treasury_post", buildJsonObject {
            // requireNotNull throws when minor is null, and the catch below turns that into the
            // error message without calling the RPC.
            put("p_currency", unit.value); put("p_kind", kind); put("p_amount", requireNotNull(minor))
            put("p_reference", doc.value); put("p_note", note.value); put("p_key", key.value)
        })
        else JahanApi.rpc("jahan_treasury_reverse", buildJsonObject {
            put("p_entry", confirm.value); put("p_note", note.value); put("p_key", key.value)
        })
        key.value = UUID.randomUUID().toString()
        amount.value = ""
        doc.value = ""
        note.value = ""
        confirm.value = ""
        seq.intValue = seq.intValue + 1
    } catch (e: Exception) {
        confirm.value = ""
        err.value = "ثبت تأیید نشد. پیش از تلاش دوباره، اسناد صندوق را بررسی کنید."
    } finally {
        // Runs after success, failure or cancellation, so busy never stays set.
        busy.value = false
    }
}
