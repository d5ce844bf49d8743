/*
 * Supplies one lazy-list item with a fixed Russian hint that old unused local media are deleted to
 * free space.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Hint list item about removal of old local media. */
internal object DataStorageOldMediaHint {
  /**
   * The LazyItemScope receiver fits item() content; the text is styled bodySmall.
   */
  val lambda: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Старые неиспользуемые локальные медиа удаляются для освобождения места.",
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
