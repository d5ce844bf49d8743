package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadStoryAlbumsRef(
    viewModel: AppViewModel
) : () -> Unit, FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "loadStoryAlbums", "loadStoryAlbums()V", 0) {
    /**
     * Each call forwards directly; repeated calls are not deduplicated here.
     */
    override fun invoke() = (receiver as AppViewModel).loadStoryAlbums()
}
