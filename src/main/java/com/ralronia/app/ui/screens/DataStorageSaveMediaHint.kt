/*
 * Supplies one lazy-list item with a fixed Russian hint that photos and videos are saved after
 * download and survive cache clearing.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Hint list item about saving photos and videos. */
internal object DataStorageSaveMediaHint {
  /**
   * Styled bodySmall like the other hint items.
   */
  val lambda: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Фото и видео сохраняются после загрузки. Уже сохранённые файлы не удаляются при очистке кэша.",
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
