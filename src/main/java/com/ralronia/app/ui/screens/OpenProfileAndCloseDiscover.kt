/*
 * Opens a user's profile from discover, closing the discover view first and then passing the
 * username along.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenProfileAndCloseDiscover(
  private val onOpenProfile: (String) -> Unit,
  private val discoverOpen: MutableState<Boolean>,
) : (String) -> Unit {
  override fun invoke(username: String) {
    discoverOpen.value = false
    onOpenProfile(username)
  }
}
