/*
 * Renders an overflow button and its dropdown menu from state holders the caller owns. menuOpen is
 * shared by the button, which flips it, by the menu, which is shown from it and cleared on
 * dismiss, and by every item, which clears it before acting. Some items call a caller callback
 * (profile, mute, clear history). Others write the caller's showPhotos, showVideos or calendarOpen
 * holders, so whatever reads those holders sees the change.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.ui.components.LynxDropdownMenu
import com.ralronia.app.ui.components.LynxDropdownMenuItem
import com.ralronia.app.ui.components.LynxIconButton

// Top bar actions of the peer media screen: an overflow button with its menu.
internal class ChatPeerMediaTopBarActions(
    private val menuOpen: MutableState<Boolean>,
    private val onOpenProfile: () -> Unit,
    private val muted: Boolean,
    private val onToggleMute: () -> Unit,
    private val peerUsername: String,
    private val onClearHistory: () -> Unit,
    private val context: Context,
    private val columns: MutableIntState,
    private val calendarOpen: MutableState<Boolean>,
    private val showPhotos: MutableState<Boolean>,
    private val showVideos: MutableState<Boolean>,
    private val shake: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Box {
            // Flipping instead of setting true lets a second tap on the button close an open menu.
            LynxIconButton(onClick = { menuOpen.value = !menuOpen.value }) {
                Icon(Icons.Default.MoreVert, null)
            }
            // Visibility comes from menuOpen, and the lambda passed with it clears the flag, so
            // dismissing the menu keeps the state in step.
            LynxDropdownMenu(menuOpen.value, {
                menuOpen.value = false
            }) {
                // Each item clears menuOpen before running its action, so the menu is closed
                // whatever the action does next.
                LynxDropdownMenuItem(
                    text = { Text("View profile") },
                    onClick = {
                        menuOpen.value = false
                        onOpenProfile()
                    },
                    leadingIcon = { Icon(Icons.Default.Person, null) }
                )
                // muted is a plain constructor value, not state, so the Mute/Unmute label changes
                // only when a new instance is built with the new value; calling onToggleMute does
                // not update it here.
                LynxDropdownMenuItem(
                    text = { Text(if (muted) "Unmute" else "Mute") },
                    onClick = {
                        menuOpen.value = false
                        onToggleMute()
                    },
                    leadingIcon = { Icon(Icons.Default.AccountCircle, null) }
                )
                LynxDropdownMenuItem(
                    text = { Text("Clear chat history") },
                    onClick = {
                        menuOpen.value = false
                        onClearHistory()
                    },
                    leadingIcon = { Icon(Icons.Default.Close, null) }
                )
                // The label reads showPhotos on each composition: with true it reads Hide photos,
                // a tap writes false, and the next composition shows Show photos.
                LynxDropdownMenuItem(
                    text = { Text(if (showPhotos.value) "Hide photos" else "Show photos") },
                    onClick = {
                        menuOpen.value = false
                        showPhotos.value = !showPhotos.value
                    },
                    leadingIcon = { Icon(Icons.Outlined.Image, null) }
                )
                // Works like the photos entry but on its own showVideos holder, so photos and
                // videos are toggled independently.
                LynxDropdownMenuItem(
                    text = { Text(if (showVideos.value) "Hide videos" else "Show videos") },
                    onClick = {
                        menuOpen.value = false
                        showVideos.value = !showVideos.value
                    },
                    leadingIcon = { Icon(Icons.Outlined.Videocam, null) }
                )
                // calendarOpen is only ever set to true here; nothing in this menu closes the
                // calendar.
                LynxDropdownMenuItem(
                    text = { Text("Filter by date") },
                    onClick = {
                        menuOpen.value = false
                        calendarOpen.value = true
                    },
                    leadingIcon = { Icon(Icons.Outlined.CalendarMonth, null) }
                )
            }
        }
    }
}
