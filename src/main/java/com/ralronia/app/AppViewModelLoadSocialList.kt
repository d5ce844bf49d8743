/*
 * Loads the followers list when safeKind is "followers", and the following list otherwise, for the
 * user given by clean. Only a response whose request number still equals socialListRequest writes
 * state, and only while the list is open and the user is logged in. A null body counts as visible
 * with no items.
 */
package com.ralronia.app

import com.ralronia.app.data.errorText
import java.util.concurrent.CancellationException

internal suspend fun AppViewModel.loadSocialListRequest(safeKind: String, clean: String, request: Long) {
        try {
            val response = if (safeKind == "followers") api.followers(clean) else api.following(clean)
            // This is checked after the call resumes, because a newer request, closing the list or
            // logging out may happen while it is suspended.
            if (request != socialListRequest || !_state.value.socialListOpen || !_state.value.loggedIn) return
            if (response.isSuccessful) {
                val body = response.body()
                _state.value = _state.value.copy(
                    socialListVisible = body == null || body.visible,
                    socialListUsers = if (body == null || body.visible) body?.items ?: emptyList() else emptyList(),
                    socialListLoading = false,
                )
            } else {
                _state.value = _state.value.copy(
                    socialListVisible = if (response.code() in setOf(403, 404)) false else _state.value.socialListVisible,
                    socialListUsers = if (response.code() in setOf(403, 404)) emptyList() else _state.value.socialListUsers,
                    socialListLoading = false,
                )
                setMessage(errorText(response))
            }
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so it is not shown as a network error.
            throw cancelled
        } catch (e: Exception) {
            // Other failures leave the list as it is and show the network error.
            if (request == socialListRequest && _state.value.socialListOpen && _state.value.loggedIn) {
                setMessage(networkError(e))
            }
        } finally {
            // Loading is cleared on cancellation and early return too, but only for the newest
            // request.
            if (request == socialListRequest) {
                _state.value = _state.value.copy(socialListLoading = false)
            }
        }
    }
