/*
 * Draws the section heading for other devices inside a lazy list item, as a semibold Text in the
 * theme's primary colour with its wording from LynxLocale.tr.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.LynxLocale

internal object OtherDevicesHeader {
  @Composable
  public fun invoke(
    itemScope: LazyItemScope,
  ) {
    Text(
        text = LynxLocale.tr("Другие устройства", "Other devices"),
        modifier = Modifier.padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 0.dp),
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.SemiBold,
    )
  }
}
