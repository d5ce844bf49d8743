/*
 * Shows a scrollable list of users under a top bar, with back handling and pull-to-refresh, and
 * picks between a spinner, a single empty-or-hidden message and the user rows. SocialListScreen
 * keeps a hasLoaded flag that turns true once loading first reports false. It passes that flag
 * into SocialListContent, so the first load shows a centered spinner and later loads show the
 * pull-to-refresh indicator over the current rows. Tapping a row hands that user's username to
 * onProfile.
 */
package com.ralronia.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.VerifiedName
import com.ralronia.app.ui.icons.LynxIcons

// Content of the pull-to-refresh box on the social list screen.
@Composable
internal fun BoxScope.SocialListContent(
	loading: Boolean,
	visible: Boolean,
	users: List<ChatPeerDto>,
	hasLoaded: MutableState<Boolean>,
	onProfile: (String) -> Unit
 ) {
  LazyColumn(
   modifier = Modifier.fillMaxSize(),
   verticalArrangement = Arrangement.spacedBy(2.dp)) {
   // Branch order matters: the first-load spinner wins over everything, and a hidden list is
   // checked before an empty one, though both end in the same message.
   when {
    // With loading=true and hasLoaded=false this shows the spinner. On a later refresh
    // (loading=true, hasLoaded=true) it falls through, so the existing rows stay on screen.
    loading && !hasLoaded.value -> item { CenterLoader() }
    !visible -> item { CenterError() }
    users.isEmpty() -> item { CenterError() }
    else -> {
     // Keying by id keeps row state attached to the right user across refreshes. Compose's lazy
     // lists require these keys to be unique.
     items(users, key = { it.id }) { user ->
      val userIdentifier = user.display_name.ifBlank { user.username }
      // Remembered per onProfile and user, so the click lambda is rebuilt only when either
      // changes. It passes the username, not the id.
      val openProfile = remember(onProfile, user) { { onProfile(user.username) } }
      Row(
       modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = openProfile)
        .padding(
         horizontal = 16.dp,
         vertical = 10.dp),
       horizontalArrangement = Arrangement.Start,
       verticalAlignment = Alignment.CenterVertically) {
       AvatarView(userIdentifier, user.avatar_url, 48.dp)
       Column(
        modifier = Modifier.padding(start = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        VerifiedName(userIdentifier, user.verification, "user", user.id, fontWeight = FontWeight.Bold)
        Text("@${user.username}", color = MaterialTheme.colorScheme.onSurfaceVariant)
       }
      }
     }
    }
   }
  }
}

@Composable
internal fun CenterLoader() {
 Row(Modifier.fillMaxWidth().padding(32.dp), horizontalArrangement = Arrangement.Center) { CircularProgressIndicator() }
}

/** Shown for a list that privacy hides and for an empty one alike. */
@Composable
internal fun CenterError() {
 Text("Список пуст или скрыт", Modifier.fillMaxWidth().padding(32.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
}

/**
 * The followers or following list over the home screen (title from the view model), pulled to
 * refresh; a user opens their profile after the list closes.
 */
@Composable
internal fun SocialListScreen(
 title: String,
 loading: Boolean,
 visible: Boolean,
 users: List<ChatPeerDto>,
 onClose: () -> Unit,
 onRefresh: () -> Unit,
 onProfile: (String) -> Unit,
) {
 val hasLoaded = remember { mutableStateOf(false) }
 // Runs on first composition and whenever loading changes. Nothing here sets the flag back to
 // false, so it stays true for the rest of this composition.
 LaunchedEffect(loading) { if (!loading) hasLoaded.value = true }
 // A system back press closes the list the same way the top bar arrow does.
 BackHandler(onBack = onClose)
 Surface(Modifier.fillMaxSize()) {
  Column {
   TopAppBar(title = { Text(title) }, navigationIcon = { LynxIconButton(onClose) { Icon(LynxIcons.Default.arrowBack, "Назад") } })
   // The refresh indicator appears only for loads after the first, because during the first load
   // the content shows CenterLoader instead.
   PullToRefreshBox(loading && hasLoaded.value, onRefresh, Modifier.fillMaxSize()) {
    SocialListContent(loading, visible, users, hasLoaded, onProfile)
   }
  }
 }
}
