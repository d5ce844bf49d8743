/*
 * Supplies the top bar's action slot for the admin log screen: a single refresh icon button.
 * Clicking it runs CommunityAdminLogLoadAction on the captured API, id and shared state. Reading
 * loading.value here makes the button recompose whenever loading changes.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityAdminEventDto
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.CoroutineScope

internal class CommunityAdminLogTopBarActions(
    private val scope: CoroutineScope,
    private val api: RalroNiaApi,
    private val id: Long,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val cursor: MutableState<Long?>,
    private val filter: MutableState<String>,
    private val entries: MutableState<List<CommunityAdminEventDto>>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        rowScope: RowScope,
    ) {
        // The button is enabled only while loading is false, so refresh cannot be pressed during a
        // load. A fresh CommunityAdminLogLoadAction is created on every recomposition, and the
        // icon uses "Обновить" as its content description.
        androidx.compose.material3.IconButton(
            onClick = CommunityAdminLogLoadAction(
                scope = scope,
                api = api,
                id = id,
                loading = loading,
                error = error,
                cursor = cursor,
                filter = filter,
                entries = entries,
            ),
            enabled = !loading.value,
            content = { Icon(LynxIcons.Default.Refresh, "Обновить") },
        )
    }
}
