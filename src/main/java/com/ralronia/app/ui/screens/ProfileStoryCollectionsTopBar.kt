/*
 * Top app bar with a localized title from string resources and a back button, drawn on the theme's
 * background color. Pressing back first sets archiveOpen to false and then starts
 * reloadProfileStoryCollections on the held scope. The reload writes its results into the loading,
 * error and albums states passed in here. Closing the archive does not wait for the reload to
 * finish.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.ralronia.app.R
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryAlbumDto
import com.ralronia.app.ui.components.LynxIconButton
import kotlinx.coroutines.CoroutineScope

/**
 * owned, api and username are not used by the bar itself; they only parameterise the reload
 * triggered by the back button.
 */
internal class ProfileStoryCollectionsTopBar(
    val archiveOpen: MutableState<Boolean>,
    val scope: CoroutineScope,
    val loading: MutableState<Boolean>,
    val error: MutableState<String?>,
    val owned: Boolean,
    val api: RalroNiaApi,
    val username: String,
    val albums: MutableState<List<StoryAlbumDto>>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TopAppBar(
            title = {
                Text(text = LocalContext.current.getString(R.string.profile_story_albums_title), fontWeight = FontWeight.SemiBold)
            },
            navigationIcon = {
                // Closing the archive refreshes the album list
                LynxIconButton(onClick = {
                    archiveOpen.value = false
                    scope.reloadProfileStoryCollections(
                        loading = loading,
                        error = error,
                        owned = owned,
                        api = api,
                        username = username,
                        albums = albums
                    )
                }) {
                    // Unlike the title, this content description is a hard-coded Russian string
                    // rather than a string resource.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background
            )
        )
    }
}
