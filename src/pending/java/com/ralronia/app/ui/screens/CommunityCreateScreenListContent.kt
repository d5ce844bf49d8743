/*
 * Adds the rows of a multi-step community creation form to a lazy list. Every value comes in as a
 * parameter and every edit goes out through a callback, so the caller owns all state and must pass
 * changed values back for the rows to update. Text inputs are trimmed or filtered before they
 * reach their callbacks. On the details step, busy disables the avatar picker and adds a spinner.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.ui.components.AvatarView

// Step 0 picks the kind and members, any other step edits the community details.
internal fun LazyListScope.CommunityCreateStep(
    users: List<ChatPeerDto>,
    step: Int,
    kind: String,
    query: String,
    selected: Set<Long>,
    busy: Boolean,
    avatarUri: Uri?,
    privateGroup: Boolean,
    username: String,
    title: String,
    description: String,
    onKind: (String) -> Unit,
    onQuery: (String) -> Unit,
    onToggle: (Long) -> Unit,
    onPick: () -> Unit,
    onTitle: (String) -> Unit,
    onDescription: (String) -> Unit,
    onPrivate: (Boolean) -> Unit,
    onUsername: (String) -> Unit,
) {
    // Negative steps also fall into the details branch, since only exactly 0 matches here.
    if (step == 0) {
        // Only a kind of exactly "group" reads as friends; any other string shows the
        // followed-channels heading.
        item { Text("Choose ${if (kind == "group") "friends" else "followed channels"}", style = MaterialTheme.typography.titleSmall) }
        item {
            // Both slots take weight 1f, so the two choices split the row evenly with 10.dp
            // between them.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // A slot is marked selected only while kind equals its literal string, so an
                // unknown kind leaves both unselected.
                LynxSlot(
                    label = "Group",
                    icon = Icons.Rounded.Forum,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    selected = kind == "group",
                    onClick = { onKind("group") }
                )
                LynxSlot(
                    label = "Channel",
                    icon = Icons.Rounded.Forum,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    selected = kind == "channel",
                    onClick = { onKind("channel") }
                )
            }
        }
        // The query goes straight to onQuery. This function does not filter users by it, so the
        // rows show users exactly as passed.
        item { OutlinedTextField(query, onQuery, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Search") }) }
        // Rows are keyed by user id, so ids in users must be unique for the lazy list.
        items(
            users,
            key = { it.id }
        ) { user ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clipRound()
                    .clickable { onToggle(user.id) }
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A blank display_name falls back to the username; for example, a display name of
                // only spaces shows the username.
                AvatarView(user.display_name.ifBlank { user.username }, user.avatar_url, 44.dp)
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(user.display_name.ifBlank { user.username })
                    Text("@${user.username}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Both the row click and the checkbox call onToggle with the same id, while the
                // checked state is read only from selected.
                Checkbox(selected.contains(user.id), onCheckedChange = { onToggle(user.id) })
            }
        }
    } else {
        item {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // The title doubles as the avatar name, and avatarUri is passed in string form,
                // with orEmpty covering a null uri.
                AvatarView(title, avatarUri?.toString().orEmpty(), 120.dp)
                // Disabled while busy, so onPick cannot fire again during ongoing work.
                OutlinedButton(onClick = onPick, enabled = !busy) { Text("Choose GIF avatar") }
            }
        }
        item {
            // Input is cut to 100 characters before onTitle; for example, pasting 120 characters
            // keeps the first 100.
            OutlinedTextField(
                title,
                { onTitle(it.take(100)) },
                Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("Title") },
                supportingText = { Text("Title can use 100 characters.") },
            )
        }
        // The description is capped at 1000 characters by take, and the counter reads the current
        // value, showing 1000/1000 after a longer paste.
        item { OutlinedTextField(description, { onDescription(it.take(1000)) }, Modifier.fillMaxWidth(), label = { Text("Description") }, supportingText = { Text("${description.length}/1000") }) }
        // Only the checkbox toggles privacy, because this row has no click handler of its own.
        item { Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(privateGroup, onCheckedChange = onPrivate); Text("Private community") } }
        // The @Name field exists only for public communities; turning private removes the field
        // but leaves username unchanged.
        if (!privateGroup) {
            item {
                // Each edit is lowercased, then stripped of anything outside a-z, 0-9 and
                // underscore; for example, "My-Name!" becomes "myname".
                OutlinedTextField(
                    username,
                    { onUsername(it.lowercase().replace(Regex("[^a-z0-9_]"), "")) },
                    Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("@Name") },
                    supportingText = { Text("1+ chars. Letters, numbers, underscore.") },
                )
            }
        }
        // Shows the size of the same selected set that step 0's checkboxes edit.
        item { Text("${selected.size} selected members", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // The spinner item is added last and only while busy.
        if (busy) item { CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp) }
    }
}
