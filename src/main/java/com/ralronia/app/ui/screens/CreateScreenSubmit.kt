/*
 * Runs the create action for a two-step form. The first call only advances from step 0 to step 1;
 * a later call creates the community, saves the avatar and passes the result to onCreated as a
 * chat. All input is read from shared Compose state, and progress and failures are written back to
 * busy, createdCommunity and error.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityCreateRequest
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.errorText
import com.ralronia.app.data.saveCommunityAvatar

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CreateScreenSubmit(
    private val scope: CoroutineScope,
    private val step: MutableIntState,
    private val busy: MutableState<Boolean>,
    private val onCreated: (ChatDto) -> Unit,
    private val createdCommunity: MutableState<CommunityDto?>,
    private val api: RalroNiaApi,
    private val title: MutableState<String>,
    private val kind: MutableState<String>,
    private val description: MutableState<String>,
    private val privateGroup: MutableState<Boolean>,
    private val selected: MutableState<Set<Long>>,
    private val username: MutableState<String>,
    private val avatarUri: MutableState<Uri?>,
    private val context: Context,
    private val error: MutableState<String?>,
) {
    operator fun invoke() {
        // On the first page the action only moves to the second page, and nothing is sent.
        if (step.value == 0) { step.value = 1; return }
        // Set before launching so the flag is already on when this call returns; the finally block
        // clears it on every outcome.
        busy.value = true
        scope.launch {
            try {
                // A community created by an earlier attempt is reused; only the avatar step runs again.
                val community = createdCommunity.value ?: run {
                    val response = api.createCommunity(
                        CommunityCreateRequest(
                            title = title.value.trim(),
                            kind = kind.value,
                            description = description.value.trim(),
                            is_private = privateGroup.value,
                            member_ids = selected.value.toList(),
                            // Private groups get no public username.
                            username = username.value.trim().removePrefix("@").takeIf { privateGroup.value.not() },
                        ),
                    )
                    // Kotlin's error() throws IllegalStateException, so both failures land in the
                    // generic catch below and their message becomes the shown error text.
                    if (!response.isSuccessful) error(errorText(response))
                    val created = response.body() ?: error("Сервер не вернул сообщество")
                    // Stored before the avatar upload, which lets the catch block tell a failed
                    // upload apart from a failed creation.
                    createdCommunity.value = created
                    created
                }
                val avatar = avatarUri.value
                // When saving the avatar yields null, the community as created is used instead.
                val result = if (avatar == null) community else saveCommunityAvatar(context, api, community, avatar) ?: community
                onCreated(result.chat())
            } catch (cause: CancellationException) {
                // Cancellation is rethrown so the coroutine still ends as cancelled and its
                // message is never shown as an error.
                throw cause
            } catch (e: Exception) {
                val prefix = if (createdCommunity.value != null) "Сообщество создано. Фото не сохранено: " else ""
                error.value = prefix + (e.message ?: "Не удалось соединиться с сервером")
            } finally { busy.value = false }
        }
    }
}
