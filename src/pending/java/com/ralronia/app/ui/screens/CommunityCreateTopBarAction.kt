/*
 * Renders the top bar button that moves community creation forward. A press at step 0 only
 * switches to step 1. Later presses create the community, keep it in createdCommunity, upload the
 * optional username and avatar, and call onCreated once that succeeds. While the coroutine runs,
 * busy blocks further presses.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun RowScope.CommunityCreateTopBarAction(
    scope: CoroutineScope,
    step: MutableIntState,
    busy: MutableState<Boolean>,
    onCreated: (ChatDto) -> Unit,
    createdCommunity: MutableState<CommunityDto?>,
    api: RalroNiaApi,
    title: MutableState<String>,
    kind: MutableState<String>,
    description: MutableState<String>,
    privateGroup: MutableState<Boolean>,
    selected: MutableState<Set<Long>>,
    username: MutableState<String>,
    avatarUri: MutableState<Uri?>,
    context: Context,
    error: MutableState<String>,
) {
    // At step 0 the button only needs busy to be false; after that it also needs a non-blank
    // title, so a title of only spaces keeps it disabled.
    TextButton(
        enabled = !busy.value && (step.intValue == 0 || title.value.isNotBlank()),
        onClick = {
            scope.launch {
                // busy is set before any suspension, so the button disables at once, and the old
                // error is cleared for this attempt.
                busy.value = true
                error.value = ""
                // Step 0 makes no request. It advances to step 1, where the title is entered,
                // and the result stays null.
                val result = if (step.intValue == 0) {
                    step.intValue = 1
                    null
                } else if (createdCommunity.value != null) {
                    // Once a community exists, a new press sends no second create request and only
                    // repeats the optional uploads for the stored community.
                    createdCommunity.value?.let { Result.success(it) } ?: Result.failure(IllegalStateException("Канал не создан"))
                } else {
                    api.createCommunity(
                        kind = kind.value,
                        title = title.value.trim(),
                        description = description.value.trim(),
                        privateGroup = privateGroup.value,
                        participantIds = selected.value.toList(),
                    )
                }
                // If the step is still 0 here, busy is cleared and nothing else runs.
                if (step.intValue == 0) {
                    busy.value = false
                    return@launch
                }
                // The community is stored before the uploads, so if they fail, the next press
                // takes the retry branch rather than creating another community.
                result?.onSuccess { community ->
                    createdCommunity.value = community
                    val usernameError = uploadCommunityOptionals(api, community, username.value, avatarUri.value, context)
                    error.value = usernameError.orEmpty()
                    // A non-null result is shown as the error and keeps the user on this screen;
                    // only a null result passes the community's chat to onCreated.
                    if (usernameError == null) onCreated(community.chat)
                }?.onFailure { error.value = it.error("Операция не удалась") }
                busy.value = false
            }
        },
    ) { Text(if (step.intValue == 0) "Далее" else if (createdCommunity.value != null) "Повторить" else "Создать") }
}
