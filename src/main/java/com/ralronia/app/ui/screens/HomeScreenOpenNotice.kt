/*
 * Resolves a tapped notification into the screen it points at and opens that screen, all inside a
 * coroutine on the supplied scope. Download links open straight through an ACTION_VIEW intent.
 * Every other notice is looked up on the server, and the reply's kind picks a branch for posts,
 * media, stories, followers or messages. Each branch that gets its ids closes the notifications
 * panel and hands off to a callback or activity. Unknown kinds, failed replies and thrown
 * exceptions set the shared error text instead.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralronia.app.AppUiState
import com.ralronia.app.MainActivity
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.ProfileLinks
import com.ralronia.app.data.SessionStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("unused")
internal class HomeScreenOpenNotice(
    private val miniScope: CoroutineScope,
    private val context: Context,
    private val state: AppUiState,
    private val notificationError: MutableState<String?>,
    private val onOpenComments: (Long) -> Unit,
    private val noticeCommentId: MutableState<Long?>,
    private val notificationsOpen: MutableState<Boolean>,
    private val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    private val onOpenSocialList: (String, String) -> Unit,
    private val onOpenChat: (ChatDto) -> Unit,
    private val focusMessage: MutableState<MessageDto?>,
    private val selected: MutableIntState,
) : (NotificationDto) -> Unit {
    override fun invoke(notice: NotificationDto) {
        // invoke returns at once and the result is applied later from miniScope; if that scope is
        // cancelled, the notice is never opened.
        miniScope.launch {
            try {
                // Download links are opened directly instead of resolving a target
                val directUrl = notice.action_url?.takeIf {
                    // Only URLs with this exact prefix skip the server lookup; a null action_url
                    // or any other URL goes on to notificationTarget.
                    it.startsWith("https://app.example/downloads/")
                }
                if (directUrl != null) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(directUrl)))
                    return@launch
                }
                // A fresh client is built from the stored session on every tap and is reused below
                // for the community and chat lookups.
                val api = ApiFactory.create(SessionStore(context))
                val response = api.notificationTarget(notice.id)
                val target = response.body()
                // A non-2xx reply and a 2xx reply with an empty body are handled the same way.
                if (!response.isSuccessful || target == null) {
                    notificationError.value = "Действие больше недоступно"
                    return@launch
                }
                when (target.kind) {
                    "post" -> {
                        // A target missing its id ends silently, with no error and the panel left
                        // open; the media, story and message branches do the same.
                        val postId = target.post_id ?: return@launch
                        // This is set before onOpenComments, so the value is in place when
                        // comments open; a null comment_id clears any earlier one.
                        noticeCommentId.value = target.comment_id
                        notificationsOpen.value = false
                        onOpenComments(postId)
                    }
                    "media" -> {
                        val mediaId = target.media_id ?: return@launch
                        noticeCommentId.value = target.comment_id
                        notificationsOpen.value = false
                        onOpenMedia(
                            MediaUploadResponse(
                                id = mediaId,
                                kind = target.media_kind,
                                url = target.media_url,
                            ),
                            target.owned_by_me,
                        )
                    }
                    "story" -> {
                        val storyId = target.story_id ?: return@launch
                        context.startActivity(
                            Intent(context, MainActivity::class.java).setData(
                                Uri.parse(ProfileLinks.forStory(storyId))
                            )
                        )
                        // Here the panel closes only after startActivity returns; if startActivity
                        // throws, the catch sets the connection error and the panel stays open.
                        notificationsOpen.value = false
                    }
                    "followers" -> {
                        // The signed-in user's own username is used, not a target field; with no
                        // user loaded, the tap does nothing.
                        val username = state.me?.username ?: return@launch
                        notificationsOpen.value = false
                        onOpenSocialList(username, "followers")
                    }
                    "message" -> {
                        val chatId = target.chat_id ?: return@launch
                        // Negative chat ids refer to community chats
                        val chat = state.chats.firstOrNull { it.id == chatId } ?: run {
                            // The cached chats are checked first, then the server. For chatId -5,
                            // community 5 is fetched and its chat is taken; for 7, the full chat
                            // list is fetched and searched.
                            if (chatId < 0) api.community(-chatId).body()?.chat()
                            else api.chats().body()?.firstOrNull { it.id == chatId }
                        }
                        if (chat == null) {
                            notificationError.value = "Чат недоступен"
                            return@launch
                        }
                        // Focus is set only when message_id is present; otherwise any earlier
                        // focusMessage stays as it was.
                        target.message_id?.let { focusMessage.value = MessageDto(it, chatId, 0L) }
                        notificationsOpen.value = false
                        selected.intValue = 1
                        onOpenChat(chat)
                    }
                    else -> notificationError.value = "Действие больше недоступно"
                }
            } catch (_: Exception) {
                // Any Exception from the lookups or from startActivity ends here and sets the
                // connection message.
                notificationError.value = "Не удалось открыть действие. Проверьте соединение."
            }
        }
    }
}
