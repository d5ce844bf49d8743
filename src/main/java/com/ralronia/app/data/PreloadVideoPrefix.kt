/*
 * Caches the first 1 MiB of a video when download rules allow it, and records a validator beside
 * that prefix.
 */
package com.ralronia.app.data

import java.io.File
import okhttp3.Request

internal suspend fun preloadVideoPrefix(d: MediaDescriptor, url: String) {
    // Preloading needs a VIDEO rule and every switch on: downloads and the rule enabled, preload
    // set, this audience listed, and an https url.
    val rule = DataStorage.download().rules["VIDEO"] ?: return
    if (!DataStorage.download().enabled || !rule.enabled || !rule.preload ||
        d.audience.name !in rule.audiences || !url.startsWith("https://")) return
    val file = File(DataStorage.context.cacheDir,
        "lynx_media_cache/${d.audience.name}/VIDEO/${DataStorage.hash(url)}.prefix")
    if (file.exists()) return
    val tag = d
    // The inclusive range 0 to 1048575 asks for exactly 1,048,576 bytes.
    NetworkClients.download.newCall(Request.Builder().url(url).header("Range", "bytes=0-1048575").tag(MediaDescriptor::class.java, tag).build())
        .execute().use { response ->
            if (response.code != 206 || response.header("Content-Range")?.startsWith("bytes 0-") != true) return
            // Weak ETags are skipped and Last-Modified is used instead; with neither header,
            // nothing is cached.
            val validator = response.header("ETag")?.takeUnless { it.startsWith("W/") }
                ?: response.header("Last-Modified") ?: return
            file.parentFile!!.mkdirs()
            // Bytes go to a .partial file first, and the validator is written only after the
            // rename to .prefix succeeds.
            val temp = File("${file.path}.partial")
            response.body!!.byteStream().use { input -> temp.outputStream().use { output ->
                var remaining = 1024 * 1024; val buffer = ByteArray(16 * 1024)
                while (remaining > 0) {
                    val count = input.read(buffer, 0, minOf(buffer.size, remaining)).takeIf { it >= 0 } ?: break
                    output.write(buffer, 0, count); remaining -= count
                }
            } }
            if (temp.renameTo(file)) File(file.path.removeSuffix(".prefix") + ".validator").writeText(validator)
        }
}
