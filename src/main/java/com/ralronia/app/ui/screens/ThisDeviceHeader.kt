/*
 * Draws the this-device section heading inside a lazy list item, as a semibold Text in the primary
 * colour whose wording comes from LynxLocale.tr.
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

internal object ThisDeviceHeader {
  @Composable
  public fun invoke(
    itemScope: LazyItemScope,
  ) {
    Text(
        text = LynxLocale.tr("Это устройство", "This device"),
        modifier = Modifier.padding(horizontal = 8.dp),
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.SemiBold,
    )
  }
}
