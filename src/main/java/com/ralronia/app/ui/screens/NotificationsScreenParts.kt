/*
 * Provides two building blocks for list screens: an empty-state column and a loading placeholder.
 * EmptyState centres its icon, title and hint horizontally, with 8dp gaps between them and fixed
 * outer padding. ListCardPlaceholder passes its modifier straight to LynxSkeleton, so the caller
 * decides its size and placement.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.components.LynxSkeleton

/** A centred icon, title and hint for a list with nothing to show. */
@Composable
internal fun EmptyState(title: String, subtitle: String, icon: ImageVector) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 36.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null content description marks the icon as decorative, leaving the title to carry the
        // meaning. It is 44dp and tinted with the primary colour.
        Icon(icon, null, Modifier.size(44.dp), tint = MaterialTheme.colorScheme.primary)
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // onSurfaceVariant sets the hint below the bold title visually.
        Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}

/** Skeleton rows shown while a list loads. */
@Composable
internal fun ListCardPlaceholder(modifier: Modifier = Modifier) {
    LynxSkeleton(modifier)
}
