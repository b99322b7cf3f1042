/*
 * Sorts a raw OAuth redirect string into a sign-in code, a cancellation, or null for anything
 * else.
 */
package com.example.data.remote

import android.net.Uri
import kotlin.collections.singleOrNull
import kotlin.text.Regex

sealed interface GoogleSignInRedirect {
    class Success(val code: String) : GoogleSignInRedirect
    data object Cancelled : GoogleSignInRedirect
    companion object {
        private val codeFormat = Regex("[A-Za-z0-9_-]{16,256}")
        fun parse(raw: String?, expectedScheme: String): GoogleSignInRedirect? {
            val uri = raw?.let { Uri.parse(it) } ?: return null
            // Any other scheme, authority or path, or any fragment, rejects the redirect before
            // its query is read.
            if (!uri.isHierarchical || uri.scheme != expectedScheme || uri.encodedAuthority != "oauth" || uri.encodedPath != "/callback" || uri.encodedFragment != null) return null
            val codes = uri.getQueryParameters("code")
            val errors = uri.getQueryParameters("error")
            // A single error with no code counts as a cancel, whatever the error value says.
            if (codes.isEmpty() && errors.size == 1) return Cancelled
            val code = codes.singleOrNull()?.takeIf(codeFormat::matches) ?: return null
            // Success needs exactly one code of 16 to 256 URL-safe characters and no other query
            // key, so adding `state=x` yields null.
            return if (uri.queryParameterNames == setOf("code")) Success(code) else null
        }
    }
}
