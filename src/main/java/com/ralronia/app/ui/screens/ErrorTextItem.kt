/*
 * Displays one error message as padded text in the theme's error colour, with the wording supplied
 * by the caller.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ErrorTextItem(error: String) {
    Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(14.dp))
}
