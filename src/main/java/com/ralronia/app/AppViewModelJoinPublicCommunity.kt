/*
 * Joins a community by group id when token is null, or through the token otherwise. On success it
 * closes the preview, opens the returned chat and reloads chats; any failure sets a message
 * instead.
 */
package com.ralronia.app

import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.errorText

internal suspend fun AppViewModel.joinPublicCommunityRequest(token: String?, group: CommunityDto) {
        try {
            val response = try {
                if (token == null) api.joinPublicCommunity(group.id) else api.joinCommunity(token)
            } catch (e: Exception) {
                setMessage(networkError(e))
                return
            }
            try
            {
                val joined = response.body()
                if (response.isSuccessful && joined != null) {
                    dismissCommunityPreview()
                    openChat(joined.chat())
                    loadChats()
                } else setMessage(errorText(response))
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        } finally {
            // This runs on every exit, including the early return after a failed call, so the
            // in-flight flag never stays set.
            communityJoinInFlight = false
        }
    }
