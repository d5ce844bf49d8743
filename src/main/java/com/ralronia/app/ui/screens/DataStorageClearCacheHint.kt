/*
 * Supplies one lazy-list item with a fixed Russian hint that clearing removes only temporary
 * cache, while history, keys, drafts and saved files stay.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Hint list item about what clearing the cache removes. */
internal object DataStorageClearCacheHint {
  /**
   * The LazyItemScope receiver fits item() content; the text is styled bodySmall.
   */
  val lambda: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Удаляется только временный кэш. История, ключи, черновики и сохранённые файлы остаются. Повторная загрузка медиа возможна, пока источник доступен.",
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
