/*
 * Shows a full-width, padded, muted text telling the user that no other active sessions exist.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.LynxLocale

@Composable
private fun LazyItemScope.NoOtherSessionsText() {
    // The LazyItemScope receiver means this can only be called inside a lazy list item. Its text
    // comes from LynxLocale.tr with Russian and English variants.
    Text(
        LynxLocale.tr("Других активных сеансов нет", "No other active sessions"),
        modifier = Modifier.fillMaxWidth().padding(18.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
