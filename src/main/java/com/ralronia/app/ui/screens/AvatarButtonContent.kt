/*
 * Renders the inside of an avatar button row: an icon, then a label whose wording depends on
 * whether an avatar URI is set.
 */
package com.ralronia.app.ui.screens

import android.net.Uri

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.ui.icons.LynxIcons

/**
 * Content of the avatar button: a camera icon and an add/change photo label.
 */
@Composable
internal fun RowScope.AvatarButtonContent(avatarUri: Uri?) {
    // The icon has no content description, so accessibility services skip it.
    Icon(LynxIcons.Default.photoCamera, contentDescription = null)
    // Any non-null URI, even an empty one, selects the second label.
    Text(if (avatarUri == null) "Добавить фото" else "Сменить фото", modifier = Modifier.padding(start = 8.dp))
}
