/*
 * Turns a profile's active flag, currency code, role and pending-selection flag into a
 * HostedCurrencyGate. Inactive profiles and unknown codes are UNCONFIRMED.
 */
@file:JvmName("HostedCurrencyGateKt")

package com.example.data.remote

import com.example.domain.model.Currency

fun SupabaseProfileDto.hostedCurrencyGate(
    requireExplicitState: Boolean,
): HostedCurrencyGate {
    if (!isActive || currency !in Currency.entries.map(Currency::code)) {
        return HostedCurrencyGate.UNCONFIRMED
    }
    // Only customers get SELECT for a pending selection. A null flag is READY unless
    // requireExplicitState is set.
    return when (currencySelectionPending) {
        true -> if (role == "customer") {
            HostedCurrencyGate.SELECT
        } else {
            HostedCurrencyGate.UNCONFIRMED
        }

        false -> HostedCurrencyGate.READY
        null -> if (requireExplicitState) {
            HostedCurrencyGate.UNCONFIRMED
        } else {
            HostedCurrencyGate.READY
        }
    }
}

// The repository calls the gate as a plain two-argument function.
@JvmName("hostedCurrencyGateOf")
fun hostedCurrencyGate(profile: SupabaseProfileDto, requireExplicitState: Boolean): HostedCurrencyGate =
    profile.hostedCurrencyGate(requireExplicitState)
