/*
 * Supplies one lazy-list item with two small text lines: when network usage counting started, read
 * from DataStorage, and which traffic the count includes.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.DataStorage
import java.text.DateFormat
import java.util.Date

/** Network usage list item: counting start time and what is counted. */
internal object DataStorageNetworkUsageHint {
  /**
   * Date(long) takes epoch milliseconds, so DataStorage.since() must return that; the
   * default-locale date-time format is rebuilt on each recomposition.
   */
  val lambda: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Статистика использования сети с " + DateFormat.getDateTimeInstance()
        .format(Date(DataStorage.since())),
      style = MaterialTheme.typography.bodySmall,
    )
    Text(
      text = "Учитываются данные HTTP, WebSocket и измеренный трафик звонков Lynx. Служебные расходы TLS и сети могут отличаться.",
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
