/*
 * Positive-id, pending-message and chat-deletion requests pass through untouched, community
 * message ids lose COMMUNITY_MESSAGE_OFFSET, and every transcription request gets a 180-second
 * read timeout.
 */
package com.ralronia.app.data

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

// Rewrites chat paths with negative (community) ids to the /groups endpoints.
class CommunityRoutingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Transcriptions outside negative message paths skip rewriting but still get the long read
        // timeout.
        if (request.url.encodedPath.endsWith("/transcription") && !request.url.encodedPath.contains("/messages/-")) return chain.withReadTimeout(180, TimeUnit.SECONDS).proceed(request)
        val chatMatch = Regex("^/chats/-(\\d+)(/.*)?$").matchEntire(request.url.encodedPath)
        // Deleting a community chat or its history stays on the /chats path.
        if (request.method == "DELETE" && chatMatch != null && chatMatch.groupValues[2] in setOf("", "/history")) return chain.proceed(request)
        val messageMatch = Regex("^/chats/messages/-(\\d+)(/.*)?$").matchEntire(request.url.encodedPath)
        val path = if (messageMatch != null) {
            val storedId = messageMatch.groupValues[1].toLongOrNull() ?: return chain.proceed(request)
            // Ids not beyond the offset, such as pending ones, go out unchanged.
            if (storedId <= COMMUNITY_MESSAGE_OFFSET) return chain.proceed(request)
            "/groups/messages/${storedId - COMMUNITY_MESSAGE_OFFSET}${messageMatch.groupValues[2]}"
        } else {
            val match = chatMatch ?: return chain.proceed(request)
            "/groups/${match.groupValues[1]}${match.groupValues[2]}"
        }
        val effectiveChain = if (path.endsWith("/transcription")) chain.withReadTimeout(180, TimeUnit.SECONDS) else chain
        return effectiveChain.proceed(request.newBuilder().url(request.url.newBuilder().encodedPath(path).build()).build())
    }
}
