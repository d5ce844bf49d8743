/*
 * Header item for the invite list: the title in titleMedium, followed by a fixed note in the muted
 * onSurfaceVariant color.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.TitleItem(title: String) {
    Text(title, style = MaterialTheme.typography.titleMedium)
    // The note says links let people join a closed community and revoked links stop working; 6dp
    // top padding separates it from the title.
    Text("По ссылке можно вступить в закрытое сообщество. Отозванные ссылки перестают работать.", modifier = Modifier.padding(top = 6.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
}
