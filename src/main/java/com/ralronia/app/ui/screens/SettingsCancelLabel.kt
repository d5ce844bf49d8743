/*
 * Renders a cancel label inside a RowScope, its text obtained from LynxLocale.tr with the Russian
 * and English pair.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.LynxLocale

internal object SettingsCancelLabel {
  @Composable
  public fun invoke(rowScope: RowScope) {
    Text(
        text = LynxLocale.tr("Отмена", "Cancel"),
    )
  }
}
