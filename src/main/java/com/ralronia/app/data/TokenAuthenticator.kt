/*
 * OkHttp calls authenticate after a response that challenges authentication; it returns a retry
 * request carrying a new bearer token, or null to give up and deliver that response. Work runs
 * under one lock shared by every instance. It first reuses a token another thread already stored.
 * Otherwise it posts the refresh token to auth/refresh through refreshClient, tries the
 * port80Fallback URL when that fails and the URL is HTTPS, saves the new pair and retries.
 */
package com.ralronia.app.data

import com.google.gson.Gson
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

/**
 * Refreshes the access token when a request is rejected for authentication.
 */
internal class TokenAuthenticator(private val sessionStore: SessionStore) : Authenticator {
    private val gson = Gson()
    private val refreshClient: OkHttpClient = NetworkClients.refresh

    companion object {
        /** Single global lock: only one refresh may be in flight at a time. */
        private val refreshLock = Any()
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        synchronized(refreshLock) {
            // A count of 2 means a retry already carrying a fresh token was rejected; returning
            // null stops the loop.
            if (responseCount(response) >= 2) return null
            // If another call already refreshed the token while we were waiting,
            // retry with that newer token instead of refreshing again.
            val current = sessionStore.accessToken()
            val sent = response.request.header("Authorization")
            // If the rejected request already used the stored token, that token itself failed, so
            // the code falls through to a real refresh.
            if (!current.isNullOrBlank() && sent != "Bearer $current") {
                return response.request.newBuilder()
                    .header("Authorization", "Bearer $current")
                    .build()
            }

            // With no refresh token there is nothing to exchange, so the rejected response is
            // returned as is.
            val refreshToken = sessionStore.refreshToken() ?: return null
            val refreshRequest = Request.Builder()
                .url(ServerConfig.baseUrl.resolve("auth/refresh")!!)
                .post(
                    gson.toJson(RefreshRequest(refreshToken))
                        .toRequestBody("application/json; charset=utf-8".toMediaType()),
                )
                .build()
            val tokens = executeRefresh(refreshRequest)
                ?: port80Fallback(refreshRequest.url)
                    ?.let { alt -> refreshRequest.newBuilder().url(alt).build() }
                    ?.takeIf { it.url.isHttps }
                    ?.let { executeRefresh(it) }
                ?: return null
            // Saving before returning lets threads waiting on the lock pick up this token at the
            // check above instead of refreshing again.
            sessionStore.save(tokens.access_token, tokens.refresh_token)
            return response.request.newBuilder()
                .header("Authorization", "Bearer ${tokens.access_token}")
                .build()
        }
    }

    /**
     * A non-2xx reply, a network error or a body Gson cannot read all become null, which lets the
     * fallback chain continue.
     */
    private fun executeRefresh(request: Request): TokenResponse? = try {
        refreshClient.newCall(request).execute().use { r ->
            if (!r.isSuccessful) null else gson.fromJson(r.body?.string(), TokenResponse::class.java)
        }
    } catch (e: Exception) {
        null
    }

    /**
     * Counts this response plus each earlier one in the priorResponse chain, e.g. original, then
     * one retry gives 2.
     */
    private fun responseCount(response: Response): Int {
        var count = 1
        var prior = response.priorResponse
        while (prior != null) {
            count++
            prior = prior.priorResponse
        }
        return count
    }
}
