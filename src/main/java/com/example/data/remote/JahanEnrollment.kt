/*
 * Holds an enrollment's id and secret as a serializable data class.
 */
package com.example.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class JahanEnrollment(
    val id: String,
    val secret: String
)
