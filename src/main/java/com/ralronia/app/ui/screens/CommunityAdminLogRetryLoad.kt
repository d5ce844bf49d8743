/*
 * The retry handler for the error row. It makes the same loadAdminLog call as
 * CommunityAdminLogLoadAction, with the same captured API, id and shared state holders.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityAdminEventDto
import kotlinx.coroutines.CoroutineScope

internal class CommunityAdminLogRetryLoad(
    private val scope: CoroutineScope,
    private val api: RalroNiaApi,
    private val id: Long,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val cursor: MutableState<Long?>,
    private val filter: MutableState<String>,
    private val entries: MutableState<List<CommunityAdminEventDto>>,
) : Function0<Unit> {
    /**
     * The arguments, including append = false, match the refresh action exactly, so a retry
     * behaves the same as pressing refresh in the top bar.
     */
    override fun invoke() {
        loadAdminLog(
            scope = scope,
            service = api,
            id = id,
            isLoading = loading,
            message = error,
            next = cursor,
            actionFilter = filter,
            items = entries,
            append = false,
        )
    }
}
