/*
 * Carries a numeric status and a string error code; as an IllegalStateException, handlers for that
 * type catch it.
 */
package com.example.data.remote

class JahanApiException(val statusCode: Int, val code: String, message: String) : IllegalStateException(message)
