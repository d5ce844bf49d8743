/*
 * Builds the discover screen as one lazy column: a create community/channel entry, an optional
 * community error, the public communities, an empty-state placeholder and then the channels.
 * Community rows get the shared joining-id and error states, the coroutine scope and the API.
 * Channel rows get only the open callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChannelDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun DiscoverScreenContent(
    channels: List<ChannelDto>,
    onCreateCommunityChannel: () -> Unit,
    communityError: MutableState<String?>,
    publicCommunities: MutableState<List<CommunityDto>>,
    joiningId: MutableState<Long?>,
    communityScope: CoroutineScope,
    communityApi: RalroNiaApi,
    onOpenCommunity: (ChatDto) -> Unit,
    onOpenChannel: (ChannelDto) -> Unit,
) {
    LazyColumn {
        item { CreateCommunityChannelItem(onCreateCommunityChannel) }
        // The error row appears only while communityError holds a message. Because the list reads
        // these state values, changing them elsewhere changes which items appear.
        communityError.value?.let { error ->
            item { CommunityErrorItem(error) }
        }
        items(publicCommunities.value, key = communityKey, contentType = { null }) { community ->
            CommunityItemContent(
                community = community,
                joiningId = joiningId,
                communityScope = communityScope,
                communityApi = communityApi,
                onOpenCommunity = onOpenCommunity,
                communityError = communityError,
            )
        }
        // Placeholder shown only when there is nothing at all to discover.
        if (channels.isEmpty() && publicCommunities.value.isEmpty()) {
            item { EmptyDiscoverItem() }
        }
        // Channels are addressed by index. Each item builds a ChannelItemContent and calls it with
        // this item scope and the index.
        items(channels.size, key = { channelKey(channels[it]) }, contentType = { null }) { index ->
            ChannelItemContent(channels, onOpenChannel).invoke(this, index)
        }
    }
}
