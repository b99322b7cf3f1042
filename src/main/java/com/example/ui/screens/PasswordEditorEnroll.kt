/*
 * Prepares the factor that the password editor needs, storing its id in fid, and sets a notice if
 * the server calls fail.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.JahanApi

suspend fun passwordEditorEnroll(fid: MutableState<String>, secret: MutableState<String>, notice: MutableState<String>, busy: MutableState<Boolean>) {
    try {
        // Reuse an already verified factor; otherwise enroll a new one and show its secret
        val t = JahanApi.factors().firstOrNull { it.isVerified }
        if (t != null) fid.value = t.id
        else {
            // secret is filled only for a new enrollment, so reusing a verified factor leaves it
            // unchanged.
            val e = JahanApi.enroll("Demo Net Owner"); fid.value = e.id; secret.value = e.secret
        }
    } catch (e: Exception) {
        notice.value = "راه\u200cاندازی رمزساز ممکن نشد. اتصال را بررسی کنید."
    } finally {
        busy.value = false
    }
}
