/*
 * Three results of checking whether a hosted profile's currency is settled.
 */
package com.example.data.remote

enum class HostedCurrencyGate { READY, SELECT, UNCONFIRMED }
