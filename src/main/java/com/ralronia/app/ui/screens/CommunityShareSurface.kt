/*
 * Wraps the community's public link in a rounded container surface inside a lazy list item. The
 * link's content is drawn by CommunityPublicUrl.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.CommunityShareSurface(
    link: String,
    context: Context,
) {
    Surface(
        shape = RoundedCornerShape(22.dp),
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        // The link parameter is passed on as url, and the context is forwarded unchanged.
        CommunityPublicUrl(
            url = link,
            context = context,
        )
    }
}
