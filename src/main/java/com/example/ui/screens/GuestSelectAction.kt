/*
 * Invoked as a click callback; stores the record's id into selected.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class GuestSelectAction(
    private val r: JSONObject,
    private val selected: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selected.value = r.getString("id")
    }
}
