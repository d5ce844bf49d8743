/*
 * Suspending wrapper that passes api, id and the links and error state holders unchanged to this
 * package's refresh.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityInviteDto

suspend fun refreshLinks(api: RalroNiaApi, id: Long, links: MutableState<List<CommunityInviteDto>>, error: MutableState<String?>) = com.ralronia.app.ui.screens.refresh(api, id, links, error)
