/*
 * Adapts a per-event content-type function to an index-based one by reading the event in items at
 * that index.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.CommunityAdminEventDto

private class ItemContentTypeSelector(
  private val contentType: (CommunityAdminEventDto) -> Any?,
  private val items: List<CommunityAdminEventDto>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
