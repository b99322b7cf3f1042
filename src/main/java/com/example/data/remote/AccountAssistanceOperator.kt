/*
 * Classifies a raw ingress string as configured or not.
 *
 * Lets a signed-in manager use a TOTP second factor and then call the assistance endpoint to list,
 * review and start account activations. Every operation first goes through auth(), which requires
 * a configured client whose current user is the expected one. The list, review, invite and
 * recovery actions all go through call(). call() demands an MFA-active session, posts a JSON
 * action and decodes a Reply that must report ok. Actions that grant access must return a
 * well-formed activation code with a bounded lifetime.
 */
package com.example.data.remote

import com.example.domain.model.AfghanPhoneUtils
import com.example.domain.model.Currency
import io.ktor.http.HttpMethod
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// True when the submit URL is blank or still the unconfigured placeholder.
fun useManagerInitiationIfUnconfigured(rawIngress: String): Boolean {
    // Trimming first means whitespace-only or space-padded placeholder input also returns true.
    val t = rawIngress.trim()
    return t.isEmpty() || t == "YOUR_ASSISTANCE_SUBMIT_URL"
}

class AccountAssistanceOperator(
    private val expectedUserId: String,
) : AssistanceOperator {
    private val json = Json { ignoreUnknownKeys = true }

    override val prefersManagerInitiation: Boolean
        get() = useManagerInitiationIfUnconfigured("YOUR_ASSISTANCE_SUBMIT_URL")

    /**
     * Fails when no client is configured or when the signed-in user's id differs from
     * expectedUserId, so a stale session for another user is never used.
     */
    private fun auth(): JahanApi =
        checkNotNull(JahanConfig.client).also {
            check(it.currentUserOrNull()?.id == expectedUserId)
        }

    fun observeVerifiedSession(): Flow<Boolean> =
        JahanApi.sessionStatus.map { hasVerifiedSession() }

    /**
     * Any failure from auth(), such as no client or a user mismatch, becomes false instead of an
     * exception.
     */
    fun hasVerifiedSession(): Boolean =
        runCatching { auth().mfaActive }.getOrDefault(false)

    override suspend fun mfaStatus(): AssistanceMfaStatus {
        // Once MFA is active no factor choice is needed, so the factor list is left empty.
        if (auth().mfaActive) return AssistanceMfaStatus(true, emptyList())
        // Only verified TOTP factors are offered, and a missing friendly name falls back to a
        // fixed Persian label.
        return AssistanceMfaStatus(
            false,
            auth().factors()
                .filter { it.factorType == "totp" && it.isVerified }
                .map { AssistanceFactor(it.id, it.friendlyName ?: "رمزساز جهان نت") },
        )
    }

    override suspend fun enroll(): AssistanceMfaEnrollment {
        val auth = auth()
        val factors = auth.factors()
        // Enrollment is refused when a verified TOTP factor already exists, so a manager keeps at
        // most one.
        check(factors.none { it.factorType == "totp" && it.isVerified })
        // Both the current and the legacy label are matched, so leftovers from either are removed
        // before the new factor is created.
        val friendlyNames = setOf(FACTOR_LABEL, LEGACY_FACTOR_LABEL)
        // Drop stale unverified factors created by earlier enrollment attempts
        factors.filter { !it.isVerified && it.friendlyName in friendlyNames }
            .forEach { auth().unenroll(it.id) }
        val enrollment = auth().enroll(FACTOR_LABEL)
        return AssistanceMfaEnrollment(
            AssistanceFactor(enrollment.id, "رمزساز جهان نت"),
            enrollment.secret,
        )
    }

    override suspend fun verify(factorId: String, code: String) {
        // Only exactly six ASCII digits pass, so "12345" or "12a456" is rejected before any
        // network call.
        require(code.matches(Regex("[0-9]{6}")))
        auth().verifyFactor(factorId, code)
        // A verify call that returns without elevating the session is still treated as a failure.
        check(auth().mfaActive)
    }

    override suspend fun list(): AssistanceQueue {
        val reply = call(buildJsonObject { put("action", "list") })
        return AssistanceQueue(
            requests = checkNotNull(reply.requests),
            recoveryEnabled = reply.recoveryEnabled,
            managerInvitationEnabled = reply.managerInvitationEnabled,
            managerRecoveryEnabled = reply.managerRecoveryEnabled && reply.recoveryEnabled,
        )
    }

    override suspend fun review(id: String, approve: Boolean, identityVerified: Boolean): AssistanceActivation? {
        // Approving needs identity verification, while rejecting is allowed either way.
        check(!approve || identityVerified)
        val reply = call(buildJsonObject {
            put("action", "review")
            put("id", id)
            put("approve", approve)
            if (approve) put("identityVerified", true)
        })
        return if (approve) reply.requireActivation() else null
    }

    override suspend fun inviteVerified(
        phone: String,
        name: String,
        currency: Currency,
        identityVerified: Boolean,
    ): AssistanceActivation {
        // Both manager initiation and confirmed identity are required before the phone is
        // normalized or anything is sent.
        check(prefersManagerInitiation && identityVerified)
        val normalizedPhone = AfghanPhoneUtils.normalizeToE164(phone)
        val cleanName = name.trim()
        // The trimmed name must be 2 to 100 characters, so "  A " fails.
        require(cleanName.length in 2..100)
        return call(buildJsonObject {
            put("action", "invite_verified")
            put("phone", normalizedPhone)
            put("name", cleanName)
            put("currency", currency.code)
            put("identityVerified", true)
        }).requireActivation()
    }

    override suspend fun initiateVerifiedRecovery(
        phone: String,
        identityVerified: Boolean,
    ): AssistanceActivation {
        check(prefersManagerInitiation && identityVerified)
        val normalizedPhone = AfghanPhoneUtils.normalizeToE164(phone)
        return call(buildJsonObject {
            put("action", "initiate_verified_recovery")
            put("phone", normalizedPhone)
            put("identityVerified", true)
        }).requireActivation()
    }

    private fun Reply.requireActivation(): AssistanceActivation {
        val code = checkNotNull(this.code)
        val expiresInSeconds = checkNotNull(this.expiresInSeconds)
        // The code must be 64 lowercase hex characters, and an expiry of 900 passes while 0 or 901
        // fails.
        check(code.matches(Regex("[a-f0-9]{64}")) && expiresInSeconds in 1..900)
        return AssistanceActivation(code, expiresInSeconds)
    }

    private suspend fun call(payload: JsonObject): Reply {
        // Every endpoint action is gated on an MFA-active session.
        check(auth().mfaActive)
        val response = auth().request(HttpMethod.Post, "/api/assistance", payload)
        return JahanApi.json.decodeFromString<Reply>(response.data).also { check(it.ok) }
    }

    /**
     * Defaults let replies omit fields that an action does not use, so optional flags read as
     * false.
     */
    @Serializable
    private data class Reply(
        val ok: Boolean,
        val requests: List<AssistanceRequest>? = null,
        val code: String? = null,
        val expiresInSeconds: Int? = null,
        val recoveryEnabled: Boolean = false,
        val managerInvitationEnabled: Boolean = false,
        val managerRecoveryEnabled: Boolean = false,
    )

    private companion object {
        const val FACTOR_LABEL = "NetPlus Manager"
        const val LEGACY_FACTOR_LABEL = "ArianaGame Manager"
    }
}
