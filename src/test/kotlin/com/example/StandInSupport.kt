/*
 * Test support: waits for the backend stand-in that the build starts (stubs/), names the seeded
 * sign-ins of stubs/seed.json, and computes RFC 6238 codes the way an authenticator app does.
 */
package com.example

import java.net.InetSocketAddress
import java.net.Socket
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object StandInSupport {
    const val MANAGER_EMAIL = "manager@demo.example"
    const val MANAGER_PASSWORD = "ManagerDemo#2024"
    const val MANAGER_TOTP_SECRET = "JBSWY3DPEHPK3PXPJBSWY3DPEHPK3PXP"
    const val CUSTOMER_PHONE = "+93700000001"
    const val CUSTOMER_PASSWORD = "Customer#2024"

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
