/*
 * Supplies one lazy-list item that shows a fixed Russian hint about which media auto-download
 * fetches without a tap.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Hint list item about media auto-download. */
internal object DataStorageAutoDownloadHint {
  /**
   * The LazyItemScope receiver lets callers pass this to item(); the text uses the theme's
   * bodySmall style.
   */
  val lambda: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Небольшие голосовые сообщения до 1 МБ загружаются при включённой автозагрузке. Неизвестный размер видео или файла требует нажатия.",
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
