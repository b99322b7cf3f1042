package com.example.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Parameters for the admin deposit review RPC: approves or rejects the deposit
 * identified by [depositId] and attaches [adminNote].
 */
@Serializable
data class AdminReviewDepositRpcParams(
    @SerialName("p_deposit_id") val depositId: String,
    @SerialName("p_approve") val approve: Boolean,
    @SerialName("p_admin_note") val adminNote: String
)
