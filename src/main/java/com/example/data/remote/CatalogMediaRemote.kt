/*
 * Uploads JPEG artwork under fresh media keys and turns such keys into public storage URLs; every
 * generated key matches the pattern the URL builder accepts.
 */
package com.example.data.remote

import java.util.UUID

/**
 * Whole-string match: prefix plus exactly 32 lowercase hex digits.
 */
private val catalogMediaKey = Regex("""np_media_[a-f0-9]{32}""")

/**
 * Public storage URL for a catalog media key, or null when the key is not a
 * media key or the base URL is not HTTPS.
 */
fun catalogArtworkUrl(key: String, baseUrl: String = JahanConfig.url): String? =
    if (catalogMediaKey.matches(key) && baseUrl.startsWith("https://")) {
        "${baseUrl.trimEnd('/')}/storage/v1/object/public/catalog-media/$key.jpg"
    } else null

/**
 * Uploads a JPEG under a freshly generated media key and returns that key.
 */
suspend fun uploadCatalogArtwork(jpeg: ByteArray): String {
    require(jpeg.size in 4..768_000)
    require(jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())
    // A UUID without dashes is 32 lowercase hex digits, satisfying that pattern.
    val key = "np_media_${UUID.randomUUID().toString().replace("-", "")}"
    val client = checkNotNull(JahanConfig.client)
    client.upload("catalog-media", "$key.jpg", jpeg, "image/jpeg")
    return key
}
