/*
 * The app's HTTPS client for JahanConfig.url, on the JDK's HttpsURLConnection: sign-in, session
 * refresh and sign-out, TOTP factors (a verified factor raises the session to aal2), table reads
 * and writes, RPCs, storage and the owner's first-run calls, on the paths of the wire protocol.
 * The session lives in memory and in SharedPreferences, so initialize() restores it at start.
 * A 401 is retried once after refreshing the session; any other non-2xx reply becomes a
 * JahanApiException carrying the server's {code, message}.
 */
package com.example.data.remote

import android.content.Context
import android.content.SharedPreferences
import io.ktor.http.HttpMethod
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * One session serves the whole process. Every request method goes through call() and send(), which
 * read the access token from the session when the request is sent. So after a sign-in, refresh or
 * factor verification, later calls pick up the new token without anyone passing it around.
 */
object JahanApi {
    /**
     * ignoreUnknownKeys lets replies carry extra fields without breaking decoding. encodeDefaults
     * writes default-valued properties too, including when the session is saved to preferences.
     */
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Only initialize() and store() write this, so the in-memory session and the saved copy change
     * together.
     */
    private val session = MutableStateFlow<JahanSession?>(null)
    /**
     * Completed once by initialize(). awaitInitialization() suspends until then.
     */
    private val initialized = CompletableDeferred<Unit>()
    /**
     * Makes concurrent 401s take turns. The first caller refreshes; each later caller sees the
     * token has changed and just retries without a second refresh.
     */
    private val refreshLock = Mutex()
    /**
     * Serialises as "{}". Calls with nothing to send still get a JSON body and Content-Type.
     */
    private val empty = JsonObject(emptyMap())

    /**
     * Null until initialize() runs. Until then store() changes only the in-memory session. It is
     * volatile because the write in initialize() and the read in store() can happen on different
     * threads.
     */
    @Volatile
    private var prefs: SharedPreferences? = null

    // The current session, null when signed out; it changes on sign-in, sign-out, refresh and aal change.
    val sessionStatus: Flow<JahanSession?> = session.asStateFlow()

    /**
     * False when signed out. It is true only when aal is exactly "aal2", which verifyFactor's
     * reply sets.
     */
    val mfaActive: Boolean
        get() = session.value?.aal == "aal2"

    // Reads the stored session before returning, so the repository finds it at once.
    fun initialize(context: Context) {
        // Private preferences file. The whole session is kept as one JSON string under the key
        // "session".
        val stored = context.getSharedPreferences("jahan_session", Context.MODE_PRIVATE)
        prefs = stored
        // A missing entry, or one that no longer decodes, becomes null through runCatching. The
        // app then starts signed out instead of crashing.
        session.value = stored.getString("session", null)
            ?.let { runCatching { json.decodeFromString(JahanSession.serializer(), it) }.getOrNull() }
        // Completed only after the session is set, so anyone resumed from awaitInitialization()
        // already sees the restored session.
        initialized.complete(Unit)
    }

    suspend fun awaitInitialization() {
        initialized.await()
    }

    /**
     * Null whenever there is no session.
     */
    fun currentUserOrNull(): JahanUser? = session.value?.user

    fun currentSessionOrNull(): JahanSession? = session.value

    /**
     * Updates the flow first, then the saved copy. A null value removes the key, so the next
     * initialize() restores nothing.
     */
    private fun store(value: JahanSession?) {
        session.value = value
        // The first apply is Kotlin's scope function that fills the editor. The trailing apply()
        // is Editor.apply, which writes in the background.
        prefs?.edit()?.apply {
            if (value == null) remove("session") else putString("session", json.encodeToString(JahanSession.serializer(), value))
        }?.apply()
    }

    /**
     * If the reply body does not decode as a JahanSession, the call throws before store(), and the
     * current session stays.
     */
    private fun openSession(reply: JahanResponse): JahanSession =
        json.decodeFromString(JahanSession.serializer(), reply.data).also(::store)

    // Returns the signed-in user's id.
    suspend fun signIn(identifier: String, password: String): String =
        openSession(call("POST", "/api/auth/sign-in", buildJsonObject {
            // Sent with auth = false, so no bearer token goes out. A 401 for wrong credentials
            // throws at once instead of starting a refresh.
            put("identifier", identifier)
            put("password", password)
        }, auth = false)).user.id

    /**
     * The finally block clears the local session even when the server call throws. Any exception
     * still reaches the caller after that.
     */
    suspend fun signOut() {
        try {
            // This is an authenticated call. If the token has expired, send() may refresh it
            // before the sign-out goes through.
            if (session.value != null) call("POST", "/api/auth/sign-out", empty)
        } finally {
            store(null)
        }
    }

    // False when there is no session or the server refuses the refresh token; a refused token ends the session.
    private suspend fun refresh(): Boolean {
        // No session means nothing to refresh, so no request is made.
        val current = session.value ?: return false
        return try {
            // Sent with auth = false, so a rejected refresh token comes back as a plain 401 and
            // cannot recurse into another refresh.
            openSession(call("POST", "/api/auth/refresh", buildJsonObject {
                put("refresh_token", current.refreshToken)
            }, auth = false))
            true
        } catch (e: JahanApiException) {
            // Only a 401 ends the session. Other HTTP errors keep it for a later attempt. Network
            // exceptions are not caught here and pass up to send().
            if (e.statusCode == 401) store(null)
            false
        }
    }

    suspend fun select(
        table: String,
        filters: Map<String, String> = emptyMap(),
        order: String? = null,
        limit: Int? = null,
        offset: Int? = null,
    ): JahanResponse {
        // Each filter becomes an equality test with only the value encoded. Order, limit and
        // offset go in as they are. Example: filters user_id to "a b", order "created_at.desc",
        // limit 20 gives user_id=eq.a%20b&order=created_at.desc&limit=20.
        val query = filters.map { (column, value) -> "$column=eq.${encode(value)}" } +
            listOfNotNull(order?.let { "order=$it" }, limit?.let { "limit=$it" }, offset?.let { "offset=$it" })
        // joinToString uses "&" between parts and "?" in front, so a request with no filters and
        // no options has no query string at all.
        return call("GET", "/api/data/$table" + if (query.isEmpty()) "" else query.joinToString("&", "?"))
    }

    suspend fun upsert(table: String, value: JsonObject): JahanResponse = call("POST", "/api/data/$table", value)

    /**
     * Matches rows on one column. PATCH goes out through the method-override fallback in
     * exchange().
     */
    suspend fun update(table: String, column: String, value: String, patch: JsonObject): JahanResponse =
        call("PATCH", "/api/data/$table?$column=eq.${encode(value)}", patch)

    suspend fun rpc(name: String, args: JsonObject): JahanResponse = call("POST", "/api/rpc/$name", args)

    /**
     * Takes Ktor's HttpMethod only for its name, for example "GET". The request still goes through
     * the same 401 and error handling.
     */
    suspend fun request(method: HttpMethod, path: String, body: JsonObject? = null, auth: Boolean = true): JahanResponse =
        call(method.value, path, body, auth)

    /**
     * Bucket and path are placed in the URL unencoded. The reply body is dropped, but a non-2xx
     * status still throws.
     */
    suspend fun upload(bucket: String, path: String, bytes: ByteArray, contentType: String?) {
        send("PUT", "/api/storage/$bucket/$path", bytes, contentType, auth = true)
    }

    suspend fun download(bucket: String, path: String): ByteArray =
        send("GET", "/api/storage/$bucket/$path", null, null, auth = true).second

    suspend fun factors(): List<JahanFactor> =
        json.decodeFromString(ListSerializer(JahanFactor.serializer()), call("GET", "/api/auth/factors").data)

    suspend fun enroll(friendlyName: String): JahanEnrollment =
        json.decodeFromString(JahanEnrollment.serializer(), call("POST", "/api/auth/factors", buildJsonObject {
            put("friendly_name", friendlyName)
        }).data)

    // A verified code returns the session raised to aal2.
    suspend fun verifyFactor(factorId: String, code: String) {
        // The reply replaces the saved session, so mfaActive and sessionStatus reflect the new
        // level as soon as this returns. A rejected code throws and leaves the old session in
        // place.
        openSession(call("POST", "/api/auth/factors/$factorId/verify", buildJsonObject { put("code", code) }))
    }

    suspend fun unenroll(factorId: String) {
        call("DELETE", "/api/auth/factors/$factorId")
    }

    suspend fun startTotpSetup(): JahanTotpSetup =
        json.decodeFromString(JahanTotpSetup.serializer(), call("POST", "/api/auth/owner/totp-setup", empty).data)

    /**
     * setupToken and the code both come from the secret handed out by startTotpSetup(). The reply
     * is ignored and the session is left as it was.
     */
    suspend fun activateOwner(password: String, newPassword: String, setupToken: String, code: String) {
        call("POST", "/api/auth/owner/activate", buildJsonObject {
            put("password", password)
            put("new_password", newPassword)
            put("setup_token", setupToken)
            put("code", code)
        })
    }

    /**
     * URLEncoder writes spaces as "+", and a literal plus is already "%2B". Replacing "+"
     * therefore changes only spaces. Example: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    /**
     * The JSON body goes out as UTF-8 and the reply is read back as UTF-8 text. Content-Type is
     * set only when there is a body.
     */
    private suspend fun call(method: String, path: String, body: JsonObject? = null, auth: Boolean = true): JahanResponse {
        val (status, bytes) = send(method, path, body?.toString()?.toByteArray(), "application/json", auth)
        return JahanResponse(status, bytes.decodeToString())
    }

    private suspend fun send(
        method: String,
        path: String,
        body: ByteArray?,
        contentType: String?,
        auth: Boolean,
        retry: Boolean = true,
    ): Pair<Int, ByteArray> {
        // The token is read once, before sending. The 401 check compares against this exact value
        // to tell whether another call has already replaced it.
        val token = if (auth) session.value?.accessToken else null
        // The blocking HTTPS exchange runs on the IO dispatcher, so suspending callers on the main
        // thread are not blocked.
        val (status, bytes) = withContext(Dispatchers.IO) { exchange(method, path, body, contentType, token) }
        // One retry after a 401: refresh, unless another call has already replaced the token.
        if (status == 401 && token != null && retry &&
            refreshLock.withLock { session.value?.accessToken != token || refresh() }
        ) {
            // retry = false, so a second 401 goes to the error path instead of looping. The
            // retried request reads the session again. If the session was cleared in the meantime,
            // the check above is also true and the retry goes out without a token.
            return send(method, path, body, contentType, auth, retry = false)
        }
        // Redirects are not followed, so a 3xx reply lands here as well and throws.
        if (status !in 200..299) {
            // An empty or non-JSON error body yields null. The exception then has code "" and
            // message "HTTP 503", for example.
            val error = runCatching { json.decodeFromString(ApiError.serializer(), bytes.decodeToString()) }.getOrNull()
            throw JahanApiException(status, error?.code.orEmpty(), error?.message ?: "HTTP $status")
        }
        return status to bytes
    }

    private fun exchange(method: String, path: String, body: ByteArray?, contentType: String?, token: String?): Pair<Int, ByteArray> {
        // Trimming the trailing slash avoids "//" when the base URL ends in "/", because every
        // path starts with "/".
        val conn = URL(JahanConfig.url.trimEnd('/') + path).openConnection() as HttpsURLConnection
        try {
            // The JDK's connection refuses PATCH; it then goes as POST naming the method in a header.
            runCatching { conn.requestMethod = method }.onFailure {
                conn.requestMethod = "POST"
                conn.setRequestProperty("X-HTTP-Method-Override", method)
            }
            // A redirect reply comes back as its own status instead of being silently followed.
            conn.instanceFollowRedirects = false
            // A connect timeout of 15 s and a read timeout of 30 s. A timeout throws an
            // IOException, which send() and call() pass up unchanged.
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            conn.setRequestProperty("Accept", "application/json")
            token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
            // Requests without a body, such as GET and download, never open the output stream.
            if (body != null) {
                contentType?.let { conn.setRequestProperty("Content-Type", it) }
                conn.doOutput = true
                conn.outputStream.use { it.write(body) }
            }
            val status = conn.responseCode
            // For non-2xx replies the body comes from the error stream. If that stream is null,
            // the body is an empty array.
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            return status to (stream?.use { it.readBytes() } ?: ByteArray(0))
        } finally {
            // Runs even when reading or writing throws, so the connection is always released.
            conn.disconnect()
        }
    }

    /**
     * Every field has a default, so an error body with only some of the fields still decodes.
     */
    @Serializable
    private class ApiError(val code: String = "", val message: String? = null)
}
