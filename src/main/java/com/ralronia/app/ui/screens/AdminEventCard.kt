/*
 * Renders one admin log event as a full-width padded column of up to four texts: the action label,
 * who acted on whom, optional details, and a shortened timestamp.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CommunityAdminEventDto

internal class AdminEventCard(
  private val labels: Map<String, String>,
  private val event: CommunityAdminEventDto,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Column(
      modifier = androidx.compose.ui.Modifier
        .fillMaxWidth()
        .padding(14.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // Action codes missing from labels fall back to the raw action string.
      Text(
        text = labels[event.action] ?: event.action,
        color = MaterialTheme.colorScheme.onSurface,
      )
      // A blank display name falls back to the username; the target follows the same rule. Actor
      // with blank name and username "bob" plus target "Ann" gives "bob → Ann", and no target
      // gives just "bob".
      val actorName = event.actor.display_name.ifBlank { event.actor.username }
      val targetStr = event.target?.let { target ->
        " → " + target.display_name.ifBlank { target.username }
      }.orEmpty()
      Text(
        text = actorName + targetStr,
        color = MaterialTheme.colorScheme.primary,
      )
      // Blank details become null, so no empty text row is drawn.
      val details = adminEventDetails(event).ifBlank { null }
      if (details != null) {
        Text(
          text = details,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodySmall,
        )
      }
      // ISO timestamp shortened to "yyyy-MM-dd HH:mm:ss"
      val ts = event.created_at.replace('T', ' ').take(19)
      Text(
        text = ts,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
      )
    }
  }
}
