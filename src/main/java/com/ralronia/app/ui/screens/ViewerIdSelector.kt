/*
 * Uses each viewer's id as that viewer's item key.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.StoryViewerDto

internal object ViewerIdSelector : (StoryViewerDto) -> Any? {
  override fun invoke(viewer: StoryViewerDto): Any? {
    return viewer.id
  }
}
