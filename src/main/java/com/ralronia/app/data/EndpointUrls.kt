package com.ralronia.app.data

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

object EndpointUrls {
    private val httpBase: HttpUrl
        get() = ("https://api.chat-service.example/".trimEnd(*charArrayOf()) + "/").toHttpUrl()

    fun hasPort80Fallback(): Boolean = httpBase.scheme == "http" && httpBase.port != 80

    fun websocket(path: String, fallbackPort80: Boolean = false): String {
        val base = if (fallbackPort80 && hasPort80Fallback()) {
            httpBase.newBuilder().port(80).build()
        } else {
            httpBase
        }
        return (base.toString().trimEnd(*charArrayOf()) + "/" + path.trimStart(*charArrayOf()))
            .replaceFirst(if (base.scheme == "https") "https://" else "http://", if (base.scheme == "https") "" else "")
    }
}
