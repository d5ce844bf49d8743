/*
 * Returns a click handler that switches the search tab state to people.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private fun peopleTabClick(searchTab: MutableState<String>): () -> Unit = { searchTab.value = "people" }
