/*
 * Renders the peer media overflow menu from callbacks and shared Compose state supplied by the
 * caller. The action, zoom and calendar entries close the menu. The photo and video toggles leave
 * it open and refuse to hide the last visible media type, raising shake instead.
 */
package com.ralronia.app.ui.screens

import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.ui.components.LynxMenuAction
import com.ralronia.app.ui.components.LynxMenuDivider
import com.ralronia.app.ui.icons.LynxIcons

/**
 * Only muted is a plain value fixed at construction. The MutableState and MutableIntState fields
 * are read during composition, so their changes show on recomposition.
 */
internal class ChatPeerMediaMenuContent(
    private val onOpenProfile: () -> Unit,
    private val muted: Boolean,
    private val onToggleMute: () -> Unit,
    private val peerUsername: String,
    private val onClearHistory: (() -> Unit)?,
    private val menuOpen: MutableState<Boolean>,
    private val context: android.content.Context,
    private val columns: androidx.compose.runtime.MutableIntState,
    private val calendarOpen: MutableState<Boolean>,
    private val showPhotos: MutableState<Boolean>,
    private val showVideos: MutableState<Boolean>,
    private val shake: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        LynxMenuAction("Открыть профиль", LynxIcons.Outlined.accountCircle, ChatPeerMediaProfileAction(onOpenProfile, menuOpen))
        // For example, muted true shows the unmute label with the active-bell icon.
        LynxMenuAction(if (muted) "Включить уведомления" else "Без звука",
            if (muted) LynxIcons.Default.notificationsActive else LynxIcons.Default.notificationsOff,
            ChatPeerMediaMuteAction(onToggleMute, menuOpen))
        // A blank or whitespace-only username hides the share entry.
        if (peerUsername.isNotBlank()) {
            LynxMenuAction("Поделиться контактом", LynxIcons.Default.share, {
                menuOpen.value = false
                val link = com.ralronia.app.data.ProfileLinks.forUsername(peerUsername)
                // A failure to start the chooser is swallowed, and the menu is already closed by
                // then.
                runCatching {
                    val send = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, link) }
                    context.startActivity(Intent.createChooser(send, "Поделиться контактом"))
                }
            })
        }
        // A null callback hides this entry rather than disabling it.
        if (onClearHistory != null) {
            LynxMenuAction("Очистить историю", LynxIcons.Outlined.deleteSweep, { menuOpen.value = false; onClearHistory() })
        }
        LynxMenuDivider()
        // Zoom in lowers the column count: 3 becomes 2, and at 2 the entry is disabled, keeping
        // the range 2..6.
        val zoomInEnabled = columns.intValue > 2
        LynxMenuAction(
            com.ralronia.app.data.LynxLocale.tr("Увеличить", "Zoom in"), LynxIcons.Default.zoomIn,
            onClick = { columns.intValue = (columns.intValue - 1).coerceAtLeast(2); menuOpen.value = false },
            enabled = zoomInEnabled,
        )
        // Zoom out adds one column, so 5 becomes 6, and the entry then disables.
        val zoomOutEnabled = columns.intValue < 6
        LynxMenuAction(
            com.ralronia.app.data.LynxLocale.tr("Уменьшить", "Zoom out"), LynxIcons.Default.zoomOut,
            onClick = { columns.intValue = (columns.intValue + 1).coerceAtMost(6); menuOpen.value = false },
            enabled = zoomOutEnabled,
        )
        LynxMenuAction(
            com.ralronia.app.data.LynxLocale.tr("Календарь", "Calendar"), LynxIcons.Default.calendarMonth,
            { calendarOpen.value = true; menuOpen.value = false },
        )
        val photosLabel = (if (showPhotos.value) "✓  " else "") +
            com.ralronia.app.data.LynxLocale.tr("Фотографии", "Photos")
        LynxMenuAction(photosLabel, LynxIcons.Outlined.image, {
            // With photos on and videos off, a tap only raises shake. With both on, it turns
            // photos off. With photos off, it always turns them on.
            if (showPhotos.value && !showVideos.value) {
                // Keep at least one media type visible; shake instead of hiding the last one.
                shake.value = true
            } else {
                showPhotos.value = !showPhotos.value
            }
        })
        val videoLabel = (if (showVideos.value) "✓  " else "") +
            com.ralronia.app.data.LynxLocale.tr("Видео", "Video")
        LynxMenuAction(videoLabel, LynxIcons.Default.videocam, {
            // The same rule applies to videos: the last visible type stays on.
            if (showVideos.value && !showPhotos.value) {
                shake.value = true
            } else {
                showVideos.value = !showVideos.value
            }
        })
    }
}
