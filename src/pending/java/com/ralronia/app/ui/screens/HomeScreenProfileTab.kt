// Tab 2 of HomeScreenBaseContentLambda.invoke's `when (tab)`: these lines wait here for ProfileScreen
// (the profile tab's issue writes it) and go back into that `when`, right after the `1 ->` branch.
            // Call settings are requested first, so the settings sheet opens with loading already
            // started.
            2 -> ProfileScreen(
                me = state.me,
                busy = state.busy,
                posts = state.myPosts,
                albums = state.myAlbums,
                onSaveProfile = onUpdateProfile,
                onUploadAvatar = onUploadAvatar,
                onSettings = {
                    onLoadCallSettings()
                    settingsOpen.value = true
                },
                onOpenAlbum = onOpenAlbum,
                onCreateAlbum = onCreateAlbum,
                onLike = onLike,
                onComments = onOpenComments,
                onEditPost = { postId, body -> onEditPost(postId, body) {} },
                onRePost = onPostStatus,
                onDeletePost = onDeletePost,
                onOpenMedia = onOpenMedia,
                onOpenSocialList = onOpenSocialList,
                onSetStatus = onUpdateStatusText,
                refreshing = state.profileRefreshing,
                onRefresh = onRefreshMainSurfaces
            )
