/*
 * Renders one of three Compose screens picked by a mode string, each fed in-memory data, and
 * records what the screen reports back as small JSON or text files in the app's cache directory.
 * The invite mode gives CommunityInvitesScreen a reflective proxy of RalroNiaApi whose invite list
 * changes as create and revoke calls arrive. The viewport mode keeps rows, the chat's unread count
 * and acknowledged ids in remembered state, updated by ProbeChatScreen's read callback and by a
 * button that appends an incoming message. The chats mode writes the targets of an opened mention
 * notification. Any other mode renders nothing.
 */
package com.ralronia.app

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityInviteDto
import com.ralronia.app.data.CommunityInviteRequest
import com.ralronia.app.data.MessageDto
import com.ralronia.app.ui.screens.CommunityInvitesScreen
import java.io.File
import java.lang.reflect.Proxy
import org.json.JSONObject
import retrofit2.Response

@Composable
fun InviteReadProbe(mode: String, context: Context) {
    // Every result file goes here, and writeText replaces earlier contents, so each file holds
    // only the latest report.
    val cache = context.cacheDir
    val peer = ChatPeerDto(id = 987_654_321, username = "fixture", display_name = "Саид")
    when (mode) {
        "fix128-invites" -> {
            // remember keeps one proxy and its captured links list across recompositions; without
            // it each recomposition would build a new api with the list reset to the single
            // starting invite.
            val api = remember {
                var links = listOf(CommunityInviteDto(
                    url = "https://profile.messenger.example/join/Test_invite_1234567890",
                    id = 901,
                    label = "Для друзей"
                ))
                // In-memory API stand-in: only the invite endpoints are served, any other call fails the probe.
                Proxy.newProxyInstance(RalroNiaApi::class.java.classLoader, arrayOf(RalroNiaApi::class.java)) { proxy, method, args ->
                    when (method.name) {
                        "communityInvites" -> Response.success(links)
                        "createCommunityInvite" -> {
                            // The request is read from the second argument, so this cast throws if
                            // createCommunityInvite declares it at another position.
                            val request = args!![1] as CommunityInviteRequest
                            File(cache, "probe-fix128-create.json").writeText(
                                JSONObject().put("expiry", request.expires_in_seconds).put("limit", request.usage_limit).toString()
                            )
                            val created = CommunityInviteDto(
                                url = "https://profile.messenger.example/join/Next_invite_1234567890",
                                expires_at = "2026-09-30T18:00:00Z",
                                id = 902,
                                label = "Новая ссылка",
                                usage_limit = request.usage_limit
                            )
                            // Appending means a later communityInvites call also returns the new
                            // entry, listing ids 901 and 902.
                            links = links + created
                            Response.success(created)
                        }
                        "revokeCommunityInvite" -> {
                            val id = args!![1] as Long
                            // Revoked invites stay in the list, marked inactive; an id that
                            // matches nothing leaves the list unchanged but still writes the file
                            // and answers ok.
                            links = links.map { if (it.id == id) it.copy(active = false, revoked = true) else it }
                            File(cache, "probe-fix128-revoke.txt").writeText(id.toString())
                            Response.success(mapOf("ok" to true))
                        }
                        "toString" -> "Isolated invitation fixture"
                        "hashCode" -> System.identityHashCode(proxy)
                        "equals" -> proxy === args?.firstOrNull()
                        else -> error("Fixture must not call ${method.name}")
                    }
                } as RalroNiaApi
            }
            CommunityInvitesScreen(987_654_321, "Закрытый канал Orbit", api, onBack = {})
        }
        "fix128-viewport" -> {
            // Ids run 1 through 30, matching the starting unread_count of 30.
            val rows = remember { mutableStateOf((1L..30L).map { MessageDto(it, 987_654_321, peer.id, "Сообщение $it. Проверка сохранения позиции при новом сообщении.") }) }
            val chat = remember { mutableStateOf(ChatDto(id = 987_654_321, unread_count = 30, peer = peer)) }
            val acknowledged = remember { mutableStateOf(emptySet<Long>()) }
            // Only grows: a null through counts as 0 in maxOf, so it never lowers the recorded
            // position.
            val maxThrough = remember { mutableLongStateOf(0L) }
            Box(Modifier.fillMaxSize()) {
                // The callback marks the reported ids and every row up to through as acknowledged,
                // then recounts unread from rows outside that set. For example ids {28} with
                // through 25 acknowledges 1 to 25 plus 28, leaving unread 4, and latest_read stays
                // false until id 30 is acknowledged.
                ProbeChatScreen(
                    chat.value, rows.value, 1L,
                    onReadViewport = { ids, through, result ->
                        acknowledged.value += ids
                        // Everything up to the acknowledged position counts as read.
                        val confirmed = rows.value.filter { through != null && it.id <= through }.map { it.id }
                        acknowledged.value += confirmed
                        maxThrough.longValue = maxOf(maxThrough.longValue, through ?: 0L)
                        chat.value = chat.value.copy(unread_count = rows.value.count { it.id !in acknowledged.value })
                        File(cache, "probe-fix128-read.json").writeText(JSONObject().put("through", maxThrough.longValue).put("latest_read", rows.value.last().id in acknowledged.value).put("unread", chat.value.unread_count).toString())
                        result(true)
                    }
                )
                // Each press appends id last plus one (31 first) and bumps unread by one instead
                // of recounting, then rewrites the read file so latest_read turns false until the
                // new row is acknowledged.
                TextButton(onClick = {
                    val id = rows.value.last().id + 1
                    rows.value = rows.value + MessageDto(id, chat.value.id, peer.id, "Новое входящее $id")
                    chat.value = chat.value.copy(unread_count = chat.value.unread_count + 1)
                    File(cache, "probe-fix128-read.json").writeText(JSONObject().put("through", maxThrough.longValue).put("latest_read", rows.value.last().id in acknowledged.value).put("unread", chat.value.unread_count).toString())
                }, Modifier.align(Alignment.TopCenter).padding(top = 105.dp)) { Text("new") }
            }
        }
        "fix128-chats" -> {
            // The chat carries a pending mention, message 880 counted 3 times, so the list has a
            // notification to open.
            val chat = ChatDto(
                id = -987_654_331,
                peer = peer,
                kind = "group",
                title = "Группа Orbit",
                group_id = 987_654_331L,
                mention_notification_id = -1_000_000_000_071,
                mention_message_id = 880,
                mention_count = 3
            )
            // The callback's argument supplies target chat, target message and notification id,
            // which are written as chat, message and notice.
            ProbeChatsScreen(
                listOf(chat), 1L,
                onOpenNotification = {
                    File(cache, "probe-fix128-mention.json").writeText(JSONObject().put("chat", it.target_chat_id).put("message", it.target_id).put("notice", it.id).toString())
                }
            )
        }
    }
}
