/*
 * Builds the settings screen body as one scrolling lazy list, placed inside the padding passed in
 * by the caller. It holds the user, sessions, state holders and callbacks, and passes them on to
 * the section composables in a fixed order: an optional header, the main sections, notification
 * settings, then logout. The state objects are handed over as the same instances, so any writes
 * the sections make reach the caller's state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.AuthSessionDto
import com.ralronia.app.data.SocialUiPrefs
import com.ralronia.app.data.UserDto

internal class SettingsScreenContent(
    private val user: UserDto?,
    private val pageState: MutableState<SettingsPage>,
    private val authSessions: List<AuthSessionDto>,
    private val onLoadAuthSessions: () -> Unit,
    private val devicesBackPageState: MutableState<SettingsPage>,
    private val updatesBackPageState: MutableState<SettingsPage>,
    private val languageDialogState: MutableState<Boolean>,
    private val reactionNotificationsState: MutableState<Boolean>,
    private val socialPrefs: SocialUiPrefs,
    private val onLogout: () -> Unit
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The modifier padding keeps the list inside the outer insets, while contentPadding adds
        // 14 dp at the sides and 10 dp at the ends inside the scrollable area.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // With no user the header item is left out, so the list begins at the sections.
            if (user != null) item { UserHeader(user) }
            item {
                SettingsSections(
                    pageState,
                    authSessions,
                    onLoadAuthSessions,
                    devicesBackPageState,
                    updatesBackPageState,
                    languageDialogState
                )
            }
            item { NotificationSettings(reactionNotificationsState, socialPrefs) }
            item { LogoutSection(onLogout) }
        }
    }
}
