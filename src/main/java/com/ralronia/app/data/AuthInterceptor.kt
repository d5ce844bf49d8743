/*
 * Sends every OkHttp request through the session store's access token, attaching it as a Bearer
 * Authorization header before passing the request down the chain.
 */
package com.ralronia.app.data

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val sessionStore: SessionStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = sessionStore.accessToken()
        // A null or blank token sends the original request unchanged, with no Authorization header
        // added.
        val nextRequest = if (!token.isNullOrBlank()) {
            request.newBuilder().header("Authorization", "Bearer $token").build()
        } else {
            request
        }
        return chain.proceed(nextRequest)
    }
}
