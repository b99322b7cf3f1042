/*
 * Turns a server timestamp (ISO-8601 with a Z or an offset, e.g. 2024-01-01T10:00:00.123456+00:00)
 * into epoch milliseconds; callable as serverEpochMs(text) or as text.serverEpochMs().
 */
package com.example.data.remote

import kotlin.time.Instant

fun serverEpochMs(value: String): Long = Instant.parse(value).toEpochMilliseconds()

@JvmName("serverEpochMsOf")
fun String.serverEpochMs(): Long = serverEpochMs(this)
