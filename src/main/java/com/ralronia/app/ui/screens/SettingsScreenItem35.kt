/*
 * Builds an about block for one lazy list item: a centered column holding the launcher image, the
 * app name, a version-and-build line and a one-sentence description. All of its text is literal in
 * this code and is not read from string resources.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralronia.app.R

/**
 * Full width plus horizontal centering keeps every child centered in the row, and spacedBy puts 8
 * dp between each pair of children.
 */
internal val SettingsScreenItem35: @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Image(
            painter = painterResource(R.drawable.ic_lynx_launcher),
            contentDescription = "Логотип Lynx Messenger",
            modifier = Modifier.size(88.dp),
        )
        Text(
            text = "Lynx Messenger",
            style = MaterialTheme.typography.headlineSmall,
        )
        // onSurfaceVariant makes this line less prominent than the headline name above it.
        Text(
            text = "Версия 0.13.15 · сборка 84",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The top padding adds to the column's 8 dp spacing, giving 16 dp above the description;
        // TextAlign.Center also centers wrapped lines, which the column alignment alone does not.
        Text(
            text = "Lynx Messenger — мессенджер для общения, звонков, историй, каналов, групп и публикаций.",
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
