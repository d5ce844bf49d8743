/*
 * Full-width padded row that shows a white visibility icon beside a bold white label carrying the
 * story's views_count.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.StoryDto
import com.ralronia.app.ui.icons.LynxIcons

@Composable
fun StoryViewsLabel(story: StoryDto) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
        // The null content description leaves the icon unlabelled, since the text beside it
        // already gives the count.
        Icon(LynxIcons.Default.visibility, null, Modifier.size(23.dp), tint = Color.White)
        // Both strings passed to LynxLocale.tr interpolate views_count, so the number appears
        // whichever variant is returned.
        Text(
            LynxLocale.tr("Просмотры ${story.views_count}", "Views ${story.views_count}"),
            Modifier.padding(start = 9.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }
}
