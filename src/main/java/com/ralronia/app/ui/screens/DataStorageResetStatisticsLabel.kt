/*
 * Supplies the label text for the reset-statistics action.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of the reset-statistics action. */
internal object DataStorageResetStatisticsLabel {
  /**
   * Unlike the RowScope button labels, this has no receiver scope.
   */
  val lambda: @Composable () -> Unit = {
    Text("Сбросить статистику")
  }
}
