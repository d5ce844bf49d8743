/*
 * Click handler that fetches another page of the admin log by calling loadAdminLog with its stored
 * scope, API, id and states, passing true as the final argument.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityAdminEventDto
import kotlinx.coroutines.CoroutineScope

internal class LoadMoreAction(
  private val scope: CoroutineScope,
  private val api: RalroNiaApi,
  private val id: Long,
  private val loading: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val cursor: MutableState<Long?>,
  private val filter: MutableState<String>,
  private val entries: MutableState<List<CommunityAdminEventDto>>,
) : () -> Unit {
  override fun invoke() {
    // The MutableState objects are passed as they are, so loadAdminLog's writes reach every
    // composable reading them.
    loadAdminLog(
      scope,
      api,
      id,
      loading,
      error,
      cursor,
      filter,
      entries,
      true,
    )
  }
}
