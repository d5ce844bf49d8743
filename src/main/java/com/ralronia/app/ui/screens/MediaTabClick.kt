/*
 * Returns a click handler that switches the search tab state to media.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private fun mediaTabClick(searchTab: MutableState<String>): () -> Unit = { searchTab.value = "media" }
