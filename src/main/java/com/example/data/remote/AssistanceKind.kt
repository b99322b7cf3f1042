/*
 * Kind of assistance request; each constant serializes to a fixed snake_case string, so renaming a
 * constant keeps the JSON unchanged.
 */
package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
// Wire values are pinned with @SerialName, independent of the Kotlin constant names.
enum class AssistanceKind {
    @SerialName("account_provisioning") PROVISIONING,
    @SerialName("password_recovery") RECOVERY
}
