/*
 * Builds a list item key by prefixing the community id with "community".
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.CommunityDto

internal val communityKey: (CommunityDto) -> Any = { "community${it.id}" }
