package com.ralronia.app.data

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The server address, read on each access from the JVM system property `ralronia.server.url`,
 * defaulting to the app's own host. REST and websockets share this origin at root path `/`.
 */
object ServerConfig {
    val baseUrl: HttpUrl
        get() = System.getProperty("ralronia.server.url", "https://api.social-app.example/").toHttpUrl()
}

/** A media URL from the server made absolute against the server address; null or blank gives null. */
fun resolveMediaUrl(url: String?): String? =
    url?.takeIf { it.isNotBlank() }?.let { ServerConfig.baseUrl.resolve(it)?.toString() ?: it }
