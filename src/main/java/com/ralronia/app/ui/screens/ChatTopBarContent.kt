/*
 * Draws the chat top bar's trailing buttons and the dropdown menu, using MutableState holders
 * owned by the caller. Each click handler is a separate action object that gets only the states it
 * needs, so the menu, search, info, mute and removal flags are changed from here but read
 * elsewhere. Every icon button is disabled while recordingInteraction is true. The mute entry's
 * label and icon are read from chatMuted on each composition, so they follow its current value.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatListPrefs
import com.ralronia.app.ui.components.LynxDropdownMenu
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxMenuAction
import com.ralronia.app.ui.components.LynxMenuDivider
import com.ralronia.app.ui.icons.LynxIcons
import java.io.File

// Trailing actions of the chat top bar: call buttons (private chats only) and the chat menu.
internal class ChatTopBarContent(
    private val chat: ChatDto,
    private val recordingInteraction: Boolean,
    private val recording: MutableState<Boolean>,
    private val videoRecorderOpen: MutableState<Boolean>,
    private val voiceReview: MutableState<Pair<File, Int>?>,
    private val deletingVoice: MutableState<Boolean>,
    private val onStartCall: (String) -> Unit,
    private val chatMenuOpen: MutableState<Boolean>,
    private val searchChatOpen: MutableState<Boolean>,
    private val onManageChatForMe: ((Long, Boolean, (Boolean) -> Unit) -> Unit)?,
    private val ownRemoval: MutableState<Boolean?>,
    private val onManageCommunity: () -> Unit,
    private val chatInfoOpen: MutableState<Boolean>,
    private val chatMuted: MutableState<Boolean>,
    private val chatListPrefs: ChatListPrefs,
    private val context: Context,
) {
    // Called as ChatTopBarContent(…)(this) inside the top bar's actions.
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Both call-button checks use the same condition, so the audio and video buttons always
        // appear or disappear together.
        if (!chat.isCommunity) {
            // Besides onStartCall, the action receives the recording, video-recorder, voice-review
            // and voice-deleting states.
            LynxIconButton(
                StartAudioCallAction(onStartCall, recording, videoRecorderOpen, voiceReview, deletingVoice),
                modifier = Modifier.size(40.dp),
                enabled = !recordingInteraction,
                content = callIconContent,
            )
        }
        if (!chat.isCommunity) {
            LynxIconButton(
                StartVideoCallAction(onStartCall, recording, videoRecorderOpen, voiceReview, deletingVoice),
                modifier = Modifier.size(40.dp),
                enabled = !recordingInteraction,
                content = videoCallIconContent,
            )
        }
        // The Box wraps both the menu button and the dropdown, so the menu is placed relative to
        // that button.
        Box {
            LynxIconButton(
                OpenChatMenuAction(recording, videoRecorderOpen, voiceReview, deletingVoice, chatMenuOpen),
                modifier = Modifier.size(40.dp),
                enabled = !recordingInteraction,
                content = menuIconContent,
            )
            // Only chatMenuOpen decides whether the menu is shown, and dismissing it goes through
            // CloseChatMenuAction on that same state.
            LynxDropdownMenu(
                expanded = isChatMenuOpen(chatMenuOpen),
                onDismissRequest = CloseChatMenuAction(chatMenuOpen),
            ) {
                LynxMenuAction(
                    label = "Поиск",
                    icon = LynxIcons.Outlined.search,
                    onClick = OpenChatSearchAction(chatMenuOpen, searchChatOpen),
                )
                // For example, a community with kind "channel" gets "Информация о канале", any
                // other community kind gets "Информация о группе", and a non-community chat gets
                // "Профиль и медиа".
                LynxMenuAction(
                    label = if (chat.isCommunity) "Информация о " + (if (chat.kind == "channel") "канале" else "группе") else "Профиль и медиа",
                    icon = LynxIcons.Outlined.info,
                    onClick = ManageChatAction(chat, onManageCommunity, chatMenuOpen, chatInfoOpen),
                )
                LynxMenuAction(
                    label = if (isChatMuted(chatMuted)) "Включить уведомления" else "Без звука",
                    icon = if (isChatMuted(chatMuted)) LynxIcons.Default.notificationsActive else LynxIcons.Default.notificationsOff,
                    onClick = ToggleChatMuteAction(chatMenuOpen, chatListPrefs, chat, context, chatMuted),
                )
                // The two removal entries appear only when a callback is supplied, but neither
                // entry calls it here; they only change ownRemoval.
                val onManage = onManageChatForMe
                if (onManage != null) {
                    LynxMenuDivider()
                    LynxMenuAction(
                        label = "Очистить историю",
                        icon = LynxIcons.Outlined.deleteSweep,
                        onClick = ClearOwnRemovalAction(chatMenuOpen, ownRemoval),
                    )
                    // The menu is closed before ownRemoval is set to true; ownRemoval is a
                    // nullable Boolean, so it can be null, false or true.
                    LynxMenuAction(
                        label = "Удалить чат",
                        icon = LynxIcons.Default.deleteOutline,
                        destructive = true,
                        onClick = {
                            setChatMenuOpen(chatMenuOpen, false)
                            setOwnRemoval(ownRemoval, true)
                        },
                    )
                }
            }
        }
    }
}
