/*
 * Provides four lazily built OkHttp clients derived from base, so they share one dispatcher,
 * connection pool and traffic interceptor and differ only in timeouts.
 */
package com.ralronia.app.data

import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

internal object NetworkClients {
    /**
     * Caps concurrency at 48 calls overall and 12 per host, across every client.
     */
    private val dispatcher = Dispatcher().apply {
        maxRequests = 48
        maxRequestsPerHost = 12
    }
    private val pool = ConnectionPool(8, 5, TimeUnit.MINUTES)
    val base: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addNetworkInterceptor(LynxTrafficInterceptor())
            .dispatcher(dispatcher).connectionPool(pool).retryOnConnectionFailure(true)
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS).callTimeout(45, TimeUnit.SECONDS).build()
    }
    val websocket: OkHttpClient by lazy {
        // Zero disables the read and call timeouts so the socket stays open, and the 18-second
        // pings detect dead connections.
        base.newBuilder().pingInterval(18, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS).callTimeout(0, TimeUnit.SECONDS).build()
    }
    val download: OkHttpClient by lazy {
        base.newBuilder().readTimeout(90, TimeUnit.SECONDS)
            .callTimeout(120, TimeUnit.SECONDS).build()
    }
    val refresh: OkHttpClient by lazy {
        base.newBuilder().callTimeout(25, TimeUnit.SECONDS).build()
    }

    /**
     * Closes idle pooled connections so that later calls open fresh sockets.
     */
    fun onNetworkChanged() = pool.evictAll()
}
