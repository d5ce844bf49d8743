/*
 * Draws one fixed reaction string as titleLarge text padded 7 dp on every side, usable anywhere a
 * composable lambda is expected.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ReactionTitle(private val reaction: String) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Text(text = reaction, modifier = Modifier.padding(7.dp), style = MaterialTheme.typography.titleLarge)
  }
}
