/*
 * Builds the lazy list for a user profile screen. When invoked with a LazyListScope, it adds five
 * fixed items (header, info, social counts, stats, tab row) and then one section chosen by
 * tab.value: "wall" lists posts, "tags" lists mentions, and any other value lists albums. Each
 * section may add a placeholder item before its rows, and the rows go through the index-based
 * items call with key and content-type wrappers built over the same list. The callbacks passed in
 * are handed unchanged to the item content classes.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.UserDto

/**
 * tab and the three mentions fields are MutableState holders read at the moment invoke runs, so
 * the chosen section and the mention rows follow their current contents rather than values
 * captured at construction.
 */
internal class UserProfileListContent(
    private val posts: List<PostDto>,
    private val albums: List<AlbumDto>,
    private val user: UserDto,
    private val onBack: () -> Unit,
    private val onProfile: (String) -> Unit,
    private val refreshing: Boolean,
    private val onToggleFollow: () -> Unit,
    private val onOpenChat: (String) -> Unit,
    private val tab: MutableState<String>,
    private val onOpenSocialList: (String, String) -> Unit,
    private val onLike: (Long) -> Unit,
    private val onComments: (Long) -> Unit,
    private val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    private val mentionsLoading: MutableState<Boolean>,
    private val mentions: MutableState<List<PostDto>>,
    private val mentionsError: MutableState<Boolean>,
    private val onOpenAlbum: (AlbumDto) -> Unit
) : Function1<LazyListScope, Unit> {
    /**
     * The fixed items are added before any section rows, so the tab row always sits above
     * whichever list is shown.
     */
    override fun invoke(LazyColumn: LazyListScope) {
        // Each fixed item wraps its content class in a composable lambda instance with its own
        // integer key and tracking turned on by the true flag.
        LazyColumn.item(
            content = composableLambdaInstance(
                518976771,
                true,
                ProfileHeaderContent(
                    user = user,
                    onBack = onBack,
                    onProfile = onProfile,
                    refreshing = refreshing,
                    onToggleFollow = onToggleFollow,
                    onOpenChat = onOpenChat
                )
            ) as @Composable LazyItemScope.() -> Unit
        )
        LazyColumn.item(
            content = composableLambdaInstance(
                -1753260614,
                true,
                ProfileInfoContent(
                    user = user,
                    onProfile = onProfile
                )
            ) as @Composable LazyItemScope.() -> Unit
        )
        LazyColumn.item(
            content = composableLambdaInstance(
                -201606085,
                true,
                ProfileSocialContent(
                    user = user,
                    tab = tab,
                    onOpenSocialList = onOpenSocialList
                )
            ) as @Composable LazyItemScope.() -> Unit
        )
        LazyColumn.item(
            content = composableLambdaInstance(
                1350048444,
                true,
                ProfileStatsContent(
                    user = user,
                    onProfile = onProfile,
                    refreshing = refreshing
                )
            ) as @Composable LazyItemScope.() -> Unit
        )
        LazyColumn.item(
            content = composableLambdaInstance(
                -1393264323,
                true,
                ProfileTabsContent(tab = tab)
            ) as @Composable LazyItemScope.() -> Unit
        )
        // Only exact string matches count here: "wall" picks posts, "tags" picks mentions, and
        // every other value falls through to albums.
        if (tab.value == "wall") {
            // With no posts only the placeholder item is added; the items call below still runs,
            // but with a count of 0 it adds no rows.
            if (posts.isEmpty()) {
                LazyColumn.item(
                    contentType = null,
                    key = null,
                    content = UserProfileScreenSingletons.lambda4
                )
            }
            val items = posts
            val key = PostKeyFunction
            val onProfile2 = onProfile
            val onLike2 = onLike
            val onComments2 = onComments
            val onOpenMedia2 = onOpenMedia
            // The count is items.size, and each wrapper is given that same list, so keys and
            // content types are derived from the rows being shown.
            LazyColumn.items(
                items.size,
                PostKeyWrapper(key, items),
                PostContentTypeWrapper(PostContentTypeFunction, items),
                itemContent = composableLambdaInstance(
                    -632812321,
                    true,
                    PostItemContent(
                        posts = items,
                        onProfile = onProfile2,
                        onLike = onLike2,
                        onComments = onComments2,
                        onOpenMedia = onOpenMedia2
                    )
                ) as @Composable LazyItemScope.(Int) -> Unit
            )
        } else if (tab.value != "tags") {
            // An empty albums list follows the same pattern as the wall: the placeholder item,
            // then zero rows.
            if (albums.isEmpty()) {
                LazyColumn.item(
                    contentType = null,
                    key = null,
                    content = UserProfileScreenSingletons.lambda6
                )
            }
            val items2 = albums
            val key2 = AlbumKeyFunction
            val onOpen = onOpenAlbum
            // Album rows use the same composable key as post and mention rows; only one section is
            // emitted per invoke, so they never appear together.
            LazyColumn.items(
                items2.size,
                AlbumKeyWrapper(key2, items2),
                AlbumContentTypeWrapper(AlbumContentTypeFunction, items2),
                itemContent = composableLambdaInstance(
                    -632812321,
                    true,
                    AlbumItemContent(
                        items = items2,
                        onOpen = onOpen
                    )
                ) as @Composable LazyItemScope.(Int) -> Unit
            )
        } else {
            // Loading takes precedence: while mentionsLoading is true, the loading placeholder is
            // shown and the empty-or-error item is skipped, even if mentions is empty.
            if (mentionsLoading.value) {
                LazyColumn.item(
                    contentType = null,
                    key = null,
                    content = UserProfileScreenSingletons.lambda5
                )
            } else if (mentions.value.isEmpty()) {
                // Reached only after loading has finished with no mentions; MentionsErrorContent
                // receives the error holder itself, not its current value.
                LazyColumn.item(
                    content = composableLambdaInstance(
                        -1560020725,
                        true,
                        MentionsErrorContent(mentionsError = mentionsError)
                    ) as @Composable LazyItemScope.() -> Unit
                )
            }
            // mentions.value is read once, so the count, both wrappers and the row content all
            // share one list; its rows are added whatever the loading flag says.
            val items3 = mentions.value
            val key3 = MentionKeyFunction
            val onProfile3 = onProfile
            val onLike3 = onLike
            val onComments3 = onComments
            val onOpenMedia3 = onOpenMedia
            LazyColumn.items(
                items3.size,
                MentionKeyWrapper(key3, items3),
                MentionContentTypeWrapper(
                    MentionContentTypeFunction,
                    items3
                ),
                itemContent = composableLambdaInstance(
                    -632812321,
                    true,
                    MentionItemContent(
                        posts = items3,
                        onProfile = onProfile3,
                        onLike = onLike3,
                        onComments = onComments3,
                        onOpenMedia = onOpenMedia3
                    )
                ) as @Composable LazyItemScope.(Int) -> Unit
            )
        }
    }
}
