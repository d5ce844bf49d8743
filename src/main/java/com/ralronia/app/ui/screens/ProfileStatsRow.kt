/*
 * Lazy-list item that lays out three profile counters in a padded, evenly spaced row. The posts
 * counter switches the shared tab state to "posts". The followers and following counters pass the
 * username and the list kind to a callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.UserDto

internal class ProfileStatsRow(
    private val user: UserDto,
    private val tab: MutableState<String>,
    private val onOpenSocialList: (String, String) -> Unit
) {
    @Composable
    operator fun invoke(items: LazyItemScope) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 18.dp),
            Arrangement.SpaceEvenly,
            Alignment.Top
        ) {
            // Posts only changes the tab state and calls nothing outside. For user alice, tapping
            // Followers calls onOpenSocialList("alice", "followers").
            UserProfileStat(user.posts, LynxLocale.tr("Публикации", "Posts")) { tab.value = "posts" }
            UserProfileStat(user.followers, LynxLocale.tr("Подписчики", "Followers")) { onOpenSocialList(user.username, "followers") }
            UserProfileStat(user.following, LynxLocale.tr("Подписки", "Following")) { onOpenSocialList(user.username, "following") }
        }
    }
}
