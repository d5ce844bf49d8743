/*
 * Each invocation passes the held viewer's username to the supplied profile-opening callback.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.StoryViewerDto

internal class OpenProfileAction(
  private val onOpenProfile: (String) -> Unit,
  private val viewer: StoryViewerDto,
) : () -> Unit {
  override fun invoke() {
    onOpenProfile(viewer.username)
  }
}
