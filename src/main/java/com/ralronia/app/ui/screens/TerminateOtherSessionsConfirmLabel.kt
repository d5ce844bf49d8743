/*
 * Renders a fixed Russian «Завершить» label as a single Text in a RowScope, bypassing LynxLocale.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TerminateOtherSessionsConfirmLabel {
  @Composable
  public fun invoke(rowScope: RowScope) {
    Text("Завершить")
  }
}
