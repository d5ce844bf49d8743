/*
 * Renders a standalone action text for terminating all other sessions, in the theme's error colour
 * at semibold weight, with its wording from LynxLocale.tr.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.LynxLocale

internal object TerminateOtherSessionsLabel {
  @Composable
  public fun invoke() {
    // Padding of 18 dp horizontally and 16 dp vertically gives it more room than the 8 dp section
    // headings.
    Text(text = LynxLocale.tr("Завершить все другие сеансы",
        "Terminate all other sessions"), modifier = Modifier.padding(horizontal = 18.dp, vertical =
        16.dp), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.SemiBold)
  }
}
