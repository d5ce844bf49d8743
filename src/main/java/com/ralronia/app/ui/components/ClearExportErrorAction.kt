/*
 * Returns a lambda that clears the export error by writing null into the state it was given.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ClearExportErrorAction(exportError: MutableState<String?>): () -> Unit = {
  exportError.value = null
}
