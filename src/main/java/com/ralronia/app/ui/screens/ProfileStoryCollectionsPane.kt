/*
 * Composable content that shows the story archive pane, padded by the given padding values, with
 * the current album list. Its reload callback runs reloadProfileStoryCollections on the held
 * scope. That call is handed the same loading, error and albums states this class holds, so a
 * finished reload changes the values the pane reads.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryAlbumDto
import kotlinx.coroutines.CoroutineScope

/**
 * owned, api and username are never read here; they are only passed on to the reload helper.
 */
internal class ProfileStoryCollectionsPane(
    val onOpenProfile: (String) -> Unit,
    val albums: MutableState<List<StoryAlbumDto>>,
    val scope: CoroutineScope,
    val loading: MutableState<Boolean>,
    val error: MutableState<String?>,
    val owned: Boolean,
    val api: RalroNiaApi,
    val username: String
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        StoryArchivePane(
            modifier = Modifier.padding(padding),
            albums = albums.value,
            onReload = {
                scope.reloadProfileStoryCollections(
                    loading = loading,
                    error = error,
                    owned = owned,
                    api = api,
                    username = username,
                    albums = albums
                )
            },
            onOpenProfile = onOpenProfile
        )
    }
}
