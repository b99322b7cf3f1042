/*
 * Gives the remote API settings: the base URL, the Google callback scheme and URL, and an optional
 * assistance endpoint. isConfigured checks the URL strictly, and client returns JahanApi only when
 * that check passes, otherwise null.
 */
package com.example.data.remote

import java.net.URI

object JahanConfig {
    val url: String
        get() = "https://api.example".trim()

    // Customer sign-in with Google is switched off.
    val googleCustomerSignIn: Boolean
        get() = isConfigured() && false

    val googleCallbackScheme: String
        get() = "com.example.app.auth"

    val googleCallbackUrl: String
        get() = "$googleCallbackScheme://oauth/callback"

    val assistanceSubmitUrl: String?
        get() = null

    // Only a bare https origin on the expected host counts as configured.
    fun isConfigured(): Boolean {
        // A URL that URI cannot parse makes the check fail instead of throwing.
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        return uri.scheme == "https" &&
            uri.host == "api.example" &&
            uri.userInfo == null &&
            uri.query == null &&
            uri.fragment == null &&
            uri.port in listOf(-1, 443) &&
            uri.path in listOf("", "/")
    }

    val client: JahanApi?
        get() = JahanApi.takeIf { isConfigured() }
}
