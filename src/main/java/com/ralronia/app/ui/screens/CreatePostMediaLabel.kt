/*
 * Composable row content for the media button: an outlined image icon, an 8 dp gap, then a label
 * picked from the shared media list. It takes the RowScope but does not use it.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.icons.LynxIcons

internal class CreatePostMediaLabel(
    private val media: MutableState<List<Uri>>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Icon(
            imageVector = LynxIcons.Outlined.image,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        // Reading media.value here means the label recomposes when the list changes: empty shows
        // the add prompt, while one or more URIs show the change-photo text.
        Text(
            if (media.value.isEmpty()) {
                "Фото / видео"
            } else {
                "Изменить фото"
            },
        )
    }
}
