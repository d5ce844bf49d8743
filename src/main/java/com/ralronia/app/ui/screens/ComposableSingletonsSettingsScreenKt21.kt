/*
 * Renders the fixed Russian label «Обновить» as a single Text inside a RowScope, bypassing
 * LynxLocale.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSettingsScreenKt21 {
  @Composable
  public fun invoke(rowScope: RowScope) {
    Text("Обновить")
  }
}
