/*
 * Builds the profile screen's scrolling list and attaches a horizontal swipe that moves among the
 * posts, media and tags tabs. The tab MutableState is the shared link: the swipe reads it as the
 * selected option and gets a handler built from it, while ProfileLazyContent reads it to choose
 * which rows to emit. Every other constructor value is passed through unchanged to that content
 * object.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.components.lynxTabSwipe
import kotlin.collections.listOf

// 根据当前选中的 Tab 渲染相应列表（动态 / 媒体 / 提及），并支持左右滑动切换。
class ProfileTabSwipeContent(
    private val tab: MutableState<String>,
    private val posts: List<PostDto>,
    private val albums: List<AlbumDto>,
    private val user: UserDto,
    private val openProfileLink: (String) -> Unit,
    private val refreshing: Boolean,
    private val onSettings: () -> Unit,
    private val avatarPreviewOpen: MutableState<Boolean>,
    private val statusDialog: MutableState<Boolean>,
    private val editOpen: MutableState<Boolean>,
    private val qrOpen: MutableState<Boolean>,
    private val overflowOpen: MutableState<Boolean>,
    private val context: Context,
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
) {
    /**
     * Draws the list inside the given box scope. A new ProfileLazyContent is built on each
     * recomposition, so the list always sees the current posts, albums and callbacks.
     */
    @Composable
    operator fun invoke(pullToRefreshBox: BoxScope) {
        // The swipe gets its options in the order posts, media, tags, plus the current id from
        // tab. remember(tab) keeps one handler across recompositions and makes a new one only when
        // a different state object is passed. Rows are spaced 12 dp apart, fixed header rows
        // included, and the 26 dp bottom padding leaves space after the last row.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .lynxTabSwipe(
                    options = listOf("posts", "media", "tags"),
                    selected = tab.profileScreenTab(),
                    onSelected = remember(tab) { ProfileTabSwipeChange(tab) }
                ),
            contentPadding = PaddingValues(bottom = 26.dp),// 设置内容距离底部距离
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = ProfileLazyContent(
                posts = posts,
                albums = albums,
                user = user,
                openProfileLink = openProfileLink,
                refreshing = refreshing,
                onSettings = onSettings,
                avatarPreviewOpen = avatarPreviewOpen,
                statusDialog = statusDialog,
                editOpen = editOpen,
                qrOpen = qrOpen,
                overflowOpen = overflowOpen,
                context = context,
                tab = tab,
                onOpenSocialList = onOpenSocialList,
                onLike = onLike,
                onComments = onComments,
                onEditPost = onEditPost,
                onPostStatus = onPostStatus,
                onDeletePost = onDeletePost,
                onOpenMedia = onOpenMedia,
                albumDialog = albumDialog,
                onOpenAlbum = onOpenAlbum,
                mentionsLoading = mentionsLoading,
                mentionsError = mentionsError,
                mentions = mentions,
            )
        )
    }
}
