/*
 * Lazy-list footer item that shows a full-width text button. Clicking it runs a LoadMoreAction
 * built from the same scope, API, id and shared states this item holds. That action then calls
 * loadAdminLog. The LazyItemScope argument is not used.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityAdminEventDto
import kotlinx.coroutines.CoroutineScope

internal class LoadMoreItem(
  private val scope: CoroutineScope,
  private val api: RalroNiaApi,
  private val id: Long,
  private val loading: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val cursor: MutableState<Long?>,
  private val filter: MutableState<String>,
  private val entries: MutableState<List<CommunityAdminEventDto>>,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(item: LazyItemScope) {
    // A new LoadMoreAction is built on each recomposition. It holds only references, so every
    // instance works on the same loading, error, cursor, filter and entries states.
    TextButton(
      onClick = LoadMoreAction(scope, api, id, loading, error, cursor, filter, entries),
      modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
      content = { Text("Показать ещё") },
    )
  }
}
