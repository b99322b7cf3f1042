/*
 * Sends requests to the store API over HTTPS off the main thread and picks drawables for catalog
 * entries by keyword. guestRequest returns the response body as text and throws on any non-2xx
 * status. ShopPick and TrackRow are plain string holders.
 */
package com.example.ui.screens

import com.example.R
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private suspend fun guestRequest(path: String, payload: JSONObject? = null): String = withContext(Dispatchers.IO) {
    val c = URL("https://store.example/api/$path").openConnection() as HttpsURLConnection
    try {
        c.apply {
            // Redirects are not followed, so a 3xx reply fails the status check below.
            instanceFollowRedirects = false
            connectTimeout = 8000
            readTimeout = 12000
            // A non-null payload makes this a JSON POST; otherwise the default GET is sent.
            payload?.let {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                outputStream.use { o -> o.write(it.toString().toByteArray()) }
            }
        }
        val code = c.responseCode
        // error throws IllegalStateException, and the finally block still disconnects.
        if (code !in 200..299) error("Check failed.")
        c.inputStream.bufferedReader().readText()
    } finally {
        c.disconnect()
    }
}

// Picks a drawable for a catalog entry by keywords in its image key, service id and id.
private fun shopArt(r: JSONObject): Int {
    // Branch order decides ties: the key "pubg free" gets the pubg art, since that test runs
    // first.
    val key = (r.optString("image_key") + " " + r.optString("service_id") + " " + r.optString("id")).lowercase()
    return when {
        "pubg" in key -> R.drawable.ref_gamepubg
        "free" in key -> R.drawable.ref_gamefree
        "duty" in key || "cod" in key -> R.drawable.ref_gamecod
        "internet" in key -> R.drawable.ref_wifi
        "social" in key -> R.drawable.ref_social
        "recharge" in key -> R.drawable.ref_charge
        else -> R.drawable.ref_tools
    }
}

data class ShopPick(val item: AssetSlot, val name: String, val price: String, val desc: String)

data class TrackRow(val num: String, val state: String, val note: String, val date: String, val price: String)
