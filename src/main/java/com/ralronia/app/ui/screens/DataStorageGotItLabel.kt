package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of the dialog's confirm button. */
internal object DataStorageGotItLabel {
  /**
   * The RowScope receiver lets this shared instance fill a Row-scoped slot, such as a button's
   * content.
   */
  val lambda: @Composable RowScope.() -> Unit = {
    Text("Понятно")
  }
}
