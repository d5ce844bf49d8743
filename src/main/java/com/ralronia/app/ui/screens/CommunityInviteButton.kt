/*
 * Shows an outlined button that asks the API for an invite link to the community with the given id
 * and shares it. The request runs in the caller's coroutine scope. A usable link goes to shareText
 * with the chat title in the subject, and any other result sets the shared error state.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.CommunityInviteButton(
    scope: CoroutineScope,
    api: RalroNiaApi,
    id: Long,
    context: Context,
    chat: ChatDto,
    errorState: MutableState<String?>,
) {
    OutlinedButton(
        onClick = {
            scope.launch {
                try {
                    val response = api.communityInvite(id)
                    // A null body or a missing url leaves url null.
                    val url = response.body()?.url
                    // Both conditions must hold, so a successful response with a blank url still
                    // goes to the error branch.
                    if (response.isSuccessful && !url.isNullOrBlank()) {
                        shareText(
                            context,
                            "Пригласить в ${chat.title}",
                            url,
                        )
                    } else {
                        errorState.value = errorText(response)
                    }
                } catch (e: Exception) {
                    // Any thrown exception, such as a network failure, sets this fixed message
                    // instead of response-based text.
                    errorState.value = "Не удалось создать приглашение"
                }
            }
        },
        shape = CircleShape,
    ) { Text("Пригласить по ссылке") }
}
