/*
 * Joins one public community over the network and reports the result through shared state. On
 * success it opens the returned chat, otherwise it sets a user-facing error. In every case it
 * clears joiningId at the end.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto

internal class JoinCommunityAction(
    private val communityApi: RalroNiaApi,
    private val group: CommunityDto,
    private val onOpenCommunity: (ChatDto) -> Unit,
    private val communityError: MutableState<String?>,
    private val joiningId: MutableState<Long?>
) {
    suspend fun joinAndOpen() {
        try {
            val response = communityApi.joinPublicCommunity(group.id)
            // A successful status with an empty body is treated as a failure.
            if (response.isSuccessful && response.body() != null) {
                onOpenCommunity(response.body()!!.chat())
            } else communityError.value = "Не удалось присоединиться к сообществу"
        } catch (error: Exception) {
            communityError.value = "Нет соединения с сервером"
        } finally {
            // Clearing the id in finally hides the spinner even after an exception.
            joiningId.value = null
        }
    }
}
