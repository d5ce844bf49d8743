/*
 * Shows a refresh label in a RowScope, with its text taken from LynxLocale.tr given the Russian
 * and English wording.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.LynxLocale

internal object DevicesRefreshLabel {
  @Composable
  public fun invoke(rowScope: RowScope) {
    Text(text = LynxLocale.tr("Обновить", "Refresh"))
  }
}
