/*
 * Holds an issued activation code and its lifetime in seconds.
 */
package com.example.data.remote

data class AssistanceActivation(
    val code: String,
    val expiresInSeconds: Int
)
