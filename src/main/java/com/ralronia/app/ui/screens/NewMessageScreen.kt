/*
 * Renders a screen for starting a conversation: a search field for @username queries, a sort
 * toggle, and either two shortcut actions or the matched users. Typing updates the local query
 * and, on each change, calls onSearch or onClearSearch depending on whether the normalized text
 * reaches three characters. The caller then supplies the matches as searchResults. These are
 * re-sorted locally and handed to NewMessageListContent inside a LazyColumn. The compact action
 * rows open group or channel creation through the supplied callbacks.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.icons.LynxIcons

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewMessageScreen(
    contacts: List<UserDto>,
    searchResults: List<UserDto>,
    onLoadContacts: () -> Unit,
    onSearch: (String) -> Unit,
    onClearSearch: () -> Unit,
    onOpenUser: (String) -> Unit,
    onCreateGroup: () -> Unit,
    onCreateChannel: () -> Unit,
    onBack: () -> Unit,
) {
    // Held with remember, so the text survives recomposition but is reset when the composable
    // leaves the composition.
    var query by remember { mutableStateOf("") }
    // Chooses the sort order below; true means online and recently seen users come first, false
    // means alphabetical.
    var recentFirst by remember { mutableStateOf(true) }
    // Trims whitespace and drops one leading @, so "  @ab " becomes "ab" (two characters, too
    // short) and "@@abc" becomes "@abc" (four characters).
    val normalizedQuery = query.trim().removePrefix("@")
    // Below three characters the list is forced empty even if searchResults still holds an older
    // response, so stale matches never show under a short query.
    val items = when {
        normalizedQuery.length < 3 -> emptyList()
        else -> searchResults
    }
    val sorted = if (recentFirst) {
        // Descending on the Boolean puts online users before offline ones. Ties are broken by
        // last_seen_at compared as plain strings, with null mapped to "" so users without it sort
        // last. Remaining ties go by lowercase display name.
        items.sortedWith(compareByDescending<UserDto> { it.online }.thenByDescending { it.last_seen_at ?: "" }.thenBy { it.display_name.lowercase() })
    } else {
        // Falls back to username when display_name is blank, so a user with display name "" and
        // username "Zed" sorts as "zed".
        items.sortedBy { it.display_name.ifBlank { it.username }.lowercase() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(LynxLocale.tr("Новое сообщение", "New message"), fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(LynxIcons.Rounded.back, contentDescription = LynxLocale.tr("Назад", "Back")) }
                },
                actions = {
                    TextButton(onClick = { recentFirst = !recentFirst }) {
                        // The label names the current mode. Tapping flips recentFirst, and the
                        // next recomposition recomputes the sort.
                        Text(if (recentFirst) LynxLocale.tr("Недавние", "Recent") else LynxLocale.tr("А-Я", "A-Z"))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
                shape = RoundedCornerShape(24.dp),
                color = Color.Transparent,
            ) {
                // The raw text, untrimmed and still carrying any @, is what gets passed to
                // onSearch. Only the length check uses the normalized form. Every edit below the
                // threshold calls onClearSearch again, including each keystroke while typing the
                // first two characters.
                TextField(
                    value = query,
                    onValueChange = {
                        query = it
                        if (it.trim().removePrefix("@").length >= 3) onSearch(it) else onClearSearch()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(LynxLocale.tr("Введите минимум 3 символа @username", "Enter at least 3 characters of @username")) },
                    singleLine = true,
                    shape = RoundedCornerShape(24.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
            }
            // Three layout states follow from the normalized query: blank shows the intro and
            // creation actions, one or two characters shows a length hint, and three or more shows
            // results or the empty state. Input like " @ " normalizes to blank and so shows the
            // intro.
            if (normalizedQuery.isBlank()) {
                Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 10.dp)) {
                    Text(LynxLocale.tr("Найти пользователя", "Find a user"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(
                        LynxLocale.tr(
                            "Введи минимум 3 символа @username. Lynx не показывает общий список всех аккаунтов.",
                            "Enter at least 3 characters of @username. Lynx does not expose a directory of every account.",
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Both actions get weight(1f), so they split the row width equally regardless
                    // of label length.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        NewConversationActionCompact(
                            icon = LynxIcons.Outlined.groups,
                            title = "Создать группу",
                            container = MaterialTheme.colorScheme.primary,
                            onClick = onCreateGroup,
                            modifier = Modifier.weight(1f),
                        )
                        NewConversationActionCompact(
                            icon = LynxIcons.Outlined.campaign,
                            title = LynxLocale.tr("Создать канал", "Create channel"),
                            container = Color(0xFF20A66A),
                            onClick = onCreateChannel,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            } else if (normalizedQuery.length < 3) {
                // Uses the same three-character threshold as onValueChange and the items filter.
                // Changing it in one place without the others would show a hint while searching,
                // or a list without searching.
                Text(
                    LynxLocale.tr("Введите минимум 3 символа @username", "Enter at least 3 characters of @username"),
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The empty state appears only for a searchable query. With a shorter query neither
            // the empty state nor the list is rendered.
            if (sorted.isEmpty() && normalizedQuery.length >= 3) {
                // fillMaxSize centers the message in whatever height remains below the search
                // field.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(if (normalizedQuery.length < 3) "" else LynxLocale.tr("Ничего не найдено", "Nothing found"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            } else if (normalizedQuery.length >= 3) {
                // Bottom content padding keeps the last row from sitting flush against the screen
                // edge while still scrolling under it.
                LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 18.dp)) {
                // Header row emitted before the user rows, so it scrolls away with the list.
                item {
                    Text(
                        LynxLocale.tr("Найденные пользователи", "Found users"),
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // NewMessageListContent is called with the sorted users and the open callback. The
                // function it returns is invoked with this LazyListScope as its argument, so it
                // adds its items into this same LazyColumn after the header.
                NewMessageListContent(sorted, onOpenUser)(this)
                }
            }
        }
    }
}

/**
 * Full-width row with a 46dp colored circle holding the supplied icon content, then a bold title
 * and a single-line subtitle. The whole row is the click target.
 */
@Composable
private fun NewConversationAction(
    icon: @Composable () -> Unit,
    title: String,
    subtitle: String,
    container: Color,
    onClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            modifier = Modifier.size(46.dp),
            shape = CircleShape,
            color = container,
        ) {
            Box(contentAlignment = Alignment.Center) { icon() }
        }
        Column(Modifier.padding(start = 13.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Limited to one line with an ellipsis, so a long subtitle cannot change the row
            // height.
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Smaller variant used in the action row: it takes an ImageVector rather than composable content,
 * and it shows no subtitle.
 */
@Composable
private fun NewConversationActionCompact(
    icon: ImageVector,
    title: String,
    container: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clip comes before clickable, so the press ripple is bounded by the rounded shape. padding
    // comes after clickable, so the padded area also responds to taps.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(22.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(modifier = Modifier.size(38.dp), shape = CircleShape, color = container) {
            Box(contentAlignment = Alignment.Center) {
                // The content description is null because the title text beside it already labels
                // the action. The icon is tinted white to contrast with the colored circle.
                Icon(icon, null, modifier = Modifier.size(20.dp), tint = Color.White)
            }
        }
        Text(title, modifier = Modifier.padding(start = 8.dp), fontWeight = FontWeight.Bold)
    }
}
