/*
 * Moves from discover to community creation by closing discover and setting the creation kind to
 * channel.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenChannelCreator(
  private val discoverOpen: MutableState<Boolean>,
  private val communityCreateKind: MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    discoverOpen.value = false
    communityCreateKind.value = "channel"
  }
}
