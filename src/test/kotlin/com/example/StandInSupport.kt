/*
 * Test support: waits for the backend stand-in that the build starts (stubs/), names the seeded
 * sign-ins of stubs/seed.json, computes RFC 6238 codes the way an authenticator app does, signs the
 * manager in at aal2 and lets it make fresh customers through the app's remote classes, so a test
 * that changes state never touches the seeded accounts. PngProvider stands for a gallery app.
 */
package com.example

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.UserPreferencesStore
import com.example.data.remote.AccountAssistanceOperator
import com.example.data.remote.AdminAdjustBalanceRpcParams
import com.example.data.remote.JahanApi
import com.example.data.remote.JahanApiException
import com.example.data.remote.JahanRemoteDataSource
import io.ktor.http.HttpMethod
import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object StandInSupport {
    const val MANAGER_EMAIL = "manager@demo.example"
    const val MANAGER_PASSWORD = "ManagerDemo#2024"
    const val MANAGER_TOTP_SECRET = "JBSWY3DPEHPK3PXPJBSWY3DPEHPK3PXP"
    const val CUSTOMER_PHONE = "+93700000001"
    const val CUSTOMER_PASSWORD = "Customer#2024"
    const val NEW_PASSWORD = "Fresh#Customer2024"
    private val phones = AtomicInteger((System.nanoTime() % 5_000_000).toInt())

    fun newPhone(): String = "+9378%07d".format(phones.incrementAndGet())

    fun key(): String = UUID.randomUUID().toString()

    /** The error the stand-in answers with, as the app sees it; fails the test when the call succeeds. */
    suspend fun refused(call: suspend () -> Any?): JahanApiException {
        val error = runCatching { call() }.exceptionOrNull()
        return error as? JahanApiException ?: throw AssertionError("expected a refusal, got $error")
    }

    /** Raises the signed-in manager's session to aal2 with its seeded factor; returns its id. */
    suspend fun verifyManager(uid: String): String {
        val operator = AccountAssistanceOperator(uid)
        operator.verify(operator.mfaStatus().factors.single().id, totp(MANAGER_TOTP_SECRET))
        return uid
    }

    // Signs the session out and drops the app's stored user with it, as the app's own sign-out does:
    // Robolectric gives each test fresh shared preferences (the stored session) but keeps the one
    // DataStore (the stored user), and a stored user without its session makes the next start sign out
    // whatever session a test opens meanwhile.
    suspend fun signOut() {
        JahanApi.signOut()
        UserPreferencesStore(ApplicationProvider.getApplicationContext()).setCurrentUser(null, false)
    }

    suspend fun signInManager(): String = verifyManager(JahanRemoteDataSource().signInWithEmail(MANAGER_EMAIL, MANAGER_PASSWORD))

    /** A customer the manager creates (its code redeemed with NEW_PASSWORD), credited with balance; returns id and phone. */
    suspend fun newCustomer(currency: String = "AFN", balance: Long = 0): Pair<String, String> {
        signInManager()
        val phone = newPhone()
        val created = JahanApi.json.parseToJsonElement(JahanApi.request(HttpMethod.Post, "/api/manager/customers/create", buildJsonObject {
            put("name", "مشتری آزمایشی"); put("phone", phone); put("nationalId", "1234567")
            put("currency", currency); put("identityVerified", true); put("phoneVerified", true)
        }).data).jsonObject
        val uid = created.getValue("user_id").jsonPrimitive.content
        val remote = JahanRemoteDataSource()
        remote.redeemAdminCode(created.getValue("code").jsonPrimitive.content, NEW_PASSWORD)
        if (balance > 0) remote.adminAdjustBalanceRpc(AdminAdjustBalanceRpcParams(uid, balance, true, "", "", key(), currency))
        return uid to phone
    }

    fun await() {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            try {
                Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 500) }
                return
            } catch (e: Exception) {
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(200)
            }
        }
    }

    fun totp(secret: String, atMillis: Long = System.currentTimeMillis()): String {
        var bits = 0
        var value = 0
        val key = java.io.ByteArrayOutputStream()
        for (c in secret.uppercase().filter { it != '=' }) {
            value = (value shl 5) or "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c)
            bits += 5
            if (bits >= 8) { key.write((value shr (bits - 8)) and 0xff); bits -= 8 }
        }
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
        val hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(atMillis / 30_000).array())
        val offset = hash.last().toInt() and 0x0f
        val code = java.nio.ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        return "%06d".format(code % 1_000_000)
    }
}

// A gallery provider that names every picked file an image/png (the bytes come from the resolver's shadow).
class PngProvider : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "image/png"
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}
