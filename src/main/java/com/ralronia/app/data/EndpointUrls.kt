/*
 * Builds WebSocket URLs by resolving a path against the configured server base; on request, a
 * plain-http base on a port other than 80 is moved to port 80.
 */
package com.ralronia.app.data

import okhttp3.HttpUrl

object EndpointUrls {
    private val httpBase: HttpUrl
        get() = ServerConfig.baseUrl

    fun hasPort80Fallback(): Boolean = httpBase.scheme == "http" && httpBase.port != 80

    fun websocket(path: String, fallbackPort80: Boolean = false): String {
        val base = if (fallbackPort80 && hasPort80Fallback()) {
            httpBase.newBuilder().port(80).build()
        } else {
            httpBase
        }
        // resolve returns null when the path cannot form a URL, and the !! then throws.
        return base.resolve(path)!!.toString()
    }
}
