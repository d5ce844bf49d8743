/*
 * Fills the profile LazyColumn with five fixed rows, followed by rows for the selected tab.
 * Because it is a function from LazyListScope to Unit, an instance can be passed directly as
 * LazyColumn content. Posts and albums arrive as plain lists. The tab and the mention results are
 * MutableState holders read while the rows are laid out, so their current values decide which rows
 * appear.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.UserDto

// 懒加载列表的主体内容：头部、状态、统计等固定条目，再加当前 Tab 的内容（动态 / 媒体相册 / 提及）。
internal class ProfileLazyContent(
    private val posts: List<PostDto>,
    private val albums: List<AlbumDto>,
    private val user: UserDto,
    private val openProfileLink: (String) -> Unit,
    private val refreshing: Boolean,
    private val onSettings: () -> Unit,
    private val avatarPreviewOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val statusDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val editOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val qrOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val overflowOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val context: Context,
    private val tab: MutableState<String>,
    private val onOpenSocialList: (String, String) -> Unit,
    private val onLike: (Long) -> Unit,
    private val onComments: (Long) -> Unit,
    private val onEditPost: (Long, String) -> Unit,
    private val onPostStatus: (Long, String) -> Unit,
    private val onDeletePost: (Long) -> Unit,
    private val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    private val albumDialog: MutableState<Boolean>,
    private val onOpenAlbum: (AlbumDto) -> Unit,
    private val mentionsLoading: MutableState<Boolean>,
    private val mentionsError: MutableState<Boolean>,
    private val mentions: MutableState<List<PostDto>>
) : Function1<LazyListScope, Unit> {
    /**
     * Header, information, stats, stories and tab rows are emitted on every call before any tab
     * content, so they stay at the top whichever tab is chosen.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { ProfileHeaderItem(user, openProfileLink, refreshing, onSettings, avatarPreviewOpen, statusDialog, editOpen, qrOpen, overflowOpen, context)(this) }
        lazyColumn.item { ProfileInformationItem(user, statusDialog)(this) }
        lazyColumn.item { ProfileStatsRow(user, tab, onOpenSocialList)(this) }
        lazyColumn.item { ProfileStoriesItem(user, refreshing)(this) }
        lazyColumn.item { ProfileTabsItem(tab)(this) }
        // Only "posts" and "media" are matched here; any other value, including "tags", falls
        // through to the mentions branch.
        if (tab.profileScreenTab() == "posts") {
            if (posts.isEmpty()) lazyColumn.item(content = profileLambda1)
            // Each row is keyed by post id, so ids are expected to be unique within the list. With
            // no posts the count is zero and only the placeholder above appears.
            lazyColumn.items(count = posts.size, key = { posts[it].id }) { ProfileScreenPostItems(posts, openProfileLink, onLike, onComments, onEditPost, onPostStatus, onDeletePost, onOpenMedia)(this, it) }
        } else if (tab.profileScreenTab() == "media") {
            lazyColumn.item { ProfileAlbumDialogItem(albumDialog)(this) }
            if (albums.isEmpty()) lazyColumn.item(content = profileLambda3)
            lazyColumn.items(count = albums.size, key = { albums[it].id }) { AlbumItemContent(albums, onOpenAlbum)(this, it) }
        } else {
            // Loading is checked before error, and error before empty, so at most one status row
            // is shown; for example, loading true with error true shows only the loading row.
            if (mentionsLoading.value) {
                lazyColumn.item(content = profileLambda4)
            } else if (mentionsError.value) {
                lazyColumn.item(content = ProfileTagsErrorItem.tagsErrorItem)
            } else if (mentions.mentionsList().isEmpty()) {
                lazyColumn.item { ProfileEmptyPostsItem(user)(this) }
            }
            // Mention rows are added after the status chain in every state. They get null in place
            // of the edit, status and delete handlers that post rows receive.
            lazyColumn.items(count = mentions.mentionsList().size, key = { mentions.mentionsList()[it].id }) { ProfileScreenPostItems(mentions.mentionsList(), openProfileLink, onLike, onComments, null, null, null, onOpenMedia)(this, it) }
        }
    }
}
