package com.ralronia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaDescriptor
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.resolveMediaUrl

@Composable
fun AvatarView(
    name: String,
    avatarUrl: String?,
    size: Dp,
    modifier: Modifier = Modifier,
    enablePreview: Boolean = true,
) {
    val resolvedAvatarUrl = resolveMediaUrl(avatarUrl)
    // Only a non-null resolved URL is passed to describe, tagged as an avatar.
    resolvedAvatarUrl?.let { url ->
        DataStorage.describe(url, MediaDescriptor(kind = MediaKind.AVATAR))
    }
    // A blank or empty name falls back to "?"; otherwise this is the first non-space character,
    // uppercased.
    val initials = name
        .trim()
        .firstOrNull()
        ?.uppercaseChar()
        ?.toString()
        ?: "?"
    val context = LocalContext.current
    // Cache key without the query string
    val fixedAvatarKey = resolvedAvatarUrl?.substringBefore('?')
    // Because both cache keys drop the query string, URLs that differ only in their query share
    // one memory and disk entry. The request is rebuilt only when the resolved URL changes.
    val avatarRequest = remember(resolvedAvatarUrl, fixedAvatarKey) {
        resolvedAvatarUrl?.let { url ->
            ImageRequest.Builder(context)
                .data(url)
                .memoryCacheKey(fixedAvatarKey)
                .diskCacheKey(fixedAvatarKey)
                .crossfade(false)
                .build()
        }
    }
    // Keyed on the URL, so an open preview closes when the avatar changes.
    var openAvatar by remember(resolvedAvatarUrl) { mutableStateOf(false) }
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceContainerHighest)
            .then(
                if (resolvedAvatarUrl != null && enablePreview) Modifier.clickable { openAvatar = true }
                else Modifier
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The initials sit underneath the image, so they show while it loads, if it fails, or when
        // there is no URL.
        Text(
            text = initials,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        avatarRequest?.let { request ->
            AsyncImage(
                model = request,
                contentDescription = "Аватар",
                modifier = Modifier.size(size).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
    }
    // Reuses the same request and cache keys as the thumbnail, so the preview can load from cache.
    if (openAvatar && avatarRequest != null) {
        LynxFullScreenDialog(
            onDismissRequest = { openAvatar = false },
            backgroundColor = Color.Black,
        ) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black),
                contentAlignment = Alignment.TopStart,
            ) {
                ZoomableAsyncImage(
                    model = avatarRequest,
                    contentDescription = "Аватар $name",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                    maxScale = 6f,
                )
                // Declared after the image so it is drawn above it and stays tappable.
                LynxIconButton(
                    onClick = { openAvatar = false },
                    modifier = Modifier.align(Alignment.TopEnd).padding(top = 34.dp, end = 12.dp),
                ) {
                    Icon(Icons.Default.ChevronLeft, contentDescription = "Закрыть", tint = MaterialTheme.colorScheme.onSurface)
                }
            }
        }
    }
}
