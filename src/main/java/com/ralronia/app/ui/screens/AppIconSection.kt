/*
 * Renders a row of app icon choices from AppIconPrefs.options and highlights the one whose key
 * matches the current selection. The selection is read from AppIconPrefs into local Compose state.
 * A click stores the new key through AppIconPrefs.select and then updates that state, so the row
 * recomposes with the new highlight.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.AppIconPrefs

@Composable
internal fun LazyItemScope.AppIconSection() {
    val context = LocalContext.current
    // remember has no keys, so the stored value is read only on first composition and not on later
    // recompositions.
    var selected by remember { mutableStateOf(AppIconPrefs.selected(context)) }
    Column(Modifier.padding(16.dp)) {
        Text("Иконка приложения", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each option is a pair: first is the key that is stored and compared, and second is
            // passed to AppearanceChoice.
            items(AppIconPrefs.options.size) { index ->
                val option = AppIconPrefs.options[index]
                // Persist the chosen icon, then update the local selection
                AppearanceChoice(option.second, selected == option.first) {
                    AppIconPrefs.select(context, option.first)
                    selected = option.first
                }
            }
        }
    }
}
