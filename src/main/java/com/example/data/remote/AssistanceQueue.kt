/*
 * Pending assistance requests plus feature flags; both manager flags default to false when not
 * supplied.
 */
package com.example.data.remote

data class AssistanceQueue(
    val requests: List<AssistanceRequest>,
    val recoveryEnabled: Boolean,
    val managerInvitationEnabled: Boolean = false,
    val managerRecoveryEnabled: Boolean = false
)
