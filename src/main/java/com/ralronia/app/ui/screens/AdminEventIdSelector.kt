/*
 * Maps an admin event to its id, typed as Any.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.CommunityAdminEventDto

private object AdminEventIdSelector : (CommunityAdminEventDto) -> Any {
  override fun invoke(it: CommunityAdminEventDto) = it.id
}
