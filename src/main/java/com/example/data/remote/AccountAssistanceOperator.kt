/*
 * Classifies a raw ingress string as configured or not.
 */
package com.example.data.remote

// True when the submit URL is blank or still the unconfigured placeholder.
fun useManagerInitiationIfUnconfigured(rawIngress: String): Boolean {
    // Trimming first means whitespace-only or space-padded placeholder input also returns true.
    val t = rawIngress.trim()
    return t.isEmpty() || t == "YOUR_ASSISTANCE_SUBMIT_URL"
}
