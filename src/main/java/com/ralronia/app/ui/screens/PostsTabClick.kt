/*
 * Returns a click handler that switches the search tab state to posts.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private fun postsTabClick(searchTab: MutableState<String>): () -> Unit = { searchTab.value = "posts" }
