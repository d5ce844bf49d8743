/*
 * Turns a per-event key function into an index-based one by reading items at the index.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.CommunityAdminEventDto

private class ItemKeySelector(
  private val key: (CommunityAdminEventDto) -> Any,
  private val items: List<CommunityAdminEventDto>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
