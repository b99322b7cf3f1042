/*
 * The reply of a JahanApi call: the HTTP status and the body as text (raw JSON).
 */
package com.example.data.remote

data class JahanResponse(val status: Int, val data: String)
