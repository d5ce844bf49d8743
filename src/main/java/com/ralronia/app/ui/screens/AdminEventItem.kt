/*
 * Draws the event at a given index inside a large-shaped Surface with the low container color,
 * leaving the card content to AdminEventCard.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import com.ralronia.app.data.CommunityAdminEventDto

internal class AdminEventItem(
  private val items: List<CommunityAdminEventDto>,
  private val labels: Map<String, String>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // An index outside items throws; the LazyItemScope argument is not used.
    val event = items[index]
    Surface(
      shape = MaterialTheme.shapes.large,
      color = MaterialTheme.colorScheme.surfaceContainerLow,
      content = { AdminEventCard(labels, event)() },
    )
  }
}
