package com.ralronia.app.ui.screens

import com.ralronia.app.data.MediaCommentDto

// Every comment row shares the same content type.
val MediaViewerNullKey: (MediaCommentDto) -> Any? = { null }
