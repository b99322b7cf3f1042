/*
 * Invoked as a callback; passes the record's id to login.
 */
package com.example.ui.screens

import org.json.JSONObject

internal class GuestLoginAction(
    private val login: (String) -> Unit,
    private val r: JSONObject
) : () -> Unit {
    override fun invoke() {
        login(r.getString("id"))
    }
}
