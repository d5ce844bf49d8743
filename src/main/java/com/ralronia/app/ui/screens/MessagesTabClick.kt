/*
 * Returns a click handler that switches the search tab state to messages.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private fun messagesTabClick(searchTab: MutableState<String>): () -> Unit = { searchTab.value = "messages" }
