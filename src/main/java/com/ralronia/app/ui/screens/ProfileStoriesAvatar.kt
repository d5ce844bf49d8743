/*
 * Shows a user's avatar that opens a menu on tap, offering the full profile photo and, when any
 * were loaded, the user's live stories. The stories list, menu flag, dialog flags and error
 * message are remembered per user.id, so passing a different user starts from empty state. The
 * story viewer's callbacks edit that same list: a reaction replaces the matching story in place,
 * and a deletion removes it and closes the viewer once none remain. Story errors are raised in an
 * alert dialog that stays until dismissed.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.StoryDto
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.LynxDropdownMenu
import com.ralronia.app.ui.components.LynxMenuItem

@Composable
fun ProfileStoriesAvatar(
    user: UserDto,
    size: Dp,
    onProfile: (String) -> Unit,
    refreshKey: Boolean,
    apiOverride: RalroNiaApi? = null
) {
    val context = LocalContext.current
    // A given apiOverride is used as-is; otherwise a client is built once and kept across
    // recompositions.
    val api = apiOverride ?: remember { ApiFactory.create(SessionStore(context)) }
    val scope = rememberCoroutineScope()
    // Keying remember on user.id resets these values when another user is shown, so stories or
    // open dialogs from the previous user do not carry over.
    var stories by remember(user.id) { mutableStateOf<List<StoryDto>>(emptyList()) }
    var menu by remember(user.id) { mutableStateOf(false) }
    var fullAvatar by remember(user.id) { mutableStateOf(false) }
    var openStory by remember(user.id) { mutableStateOf<Long?>(null) }
    var storyError by remember(user.id) { mutableStateOf<String?>(null) }

    // The effect restarts whenever user.id or refreshKey changes, cancelling any load still
    // running for the old keys.
    LaunchedEffect(user.id, refreshKey) {
        // Live stories are only loaded while refreshKey is false
        if (refreshKey) return@LaunchedEffect
        // Any thrown failure is swallowed, and an unsuccessful response or a null body leaves the
        // current list unchanged.
        runCatching {
            val res = api.profileLiveStories(user.username)
            if (res.isSuccessful) res.body()?.let { stories = it }
        }
    }
    Box(
        Modifier
            .clickable { menu = true }
            .semantics { ProfileStoriesAvatarSemantics(this) },
        contentAlignment = Alignment.TopStart
    ) {
        AvatarView(
            name = user.display_name.ifBlank { user.username },
            avatarUrl = user.avatar_url,
            size = size
        )
        LynxDropdownMenu(
            expanded = menu,
            onDismissRequest = { menu = false }
        ) {
            LynxMenuItem(
                text = { Text("Открыть фото") },
                onClick = {
                    menu = false
                    fullAvatar = true
                },
                enabled = user.has_avatar && user.avatar_url.isNotBlank()
            )
            LynxMenuItem(
                text = { Text("Смотреть истории") },
                onClick = {
                    menu = false
                    openStory = stories.firstOrNull()?.id
                },
                enabled = stories.isNotEmpty()
            )
        }
    }
    if (fullAvatar) {
        // Earlier photos skip blank URLs and the current avatar. A missing date becomes an empty
        // string so previousDates stays index-aligned with previousUrls.
        val storedPhotos = user.avatar_history.orEmpty()
            .filter { it.url.isNotBlank() && it.url != user.avatar_url }
        AvatarPreview(
            url = user.avatar_url,
            subtitle = user.display_name.ifBlank { user.username },
            title = "Фото профиля",
            previousUrls = storedPhotos.map { it.url },
            previousDates = storedPhotos.map { it.created_at.orEmpty() },
            onDismiss = { fullAvatar = false },
            ownerUsername = user.username
        )
    }
    // The viewer stays open while openStory holds an id.
    openStory?.let { id ->
        StoryCollectionViewer(
            stories = stories,
            startId = id,
            onClose = { openStory = null },
            onOpenProfile = onProfile,
            onReactionChanged = { st ->
                stories = stories.map { if (it.id == st.id) st else it }
            },
            onDeleted = { deletedId ->
                stories = stories.filter { it.id != deletedId }
                if (stories.isEmpty()) openStory = null
            },
            onStoryError = { message -> storyError = message },
            scope = scope
        )
    }
    // Both the OK button and dismissal clear the message, which hides the dialog.
    storyError?.let { message ->
        AlertDialog(
            onDismissRequest = { storyError = null },
            confirmButton = {
                TextButton(onClick = { storyError = null }) {
                    Text("OK")
                }
            },
            text = {
                Text(message)
            }
        )
    }
}
