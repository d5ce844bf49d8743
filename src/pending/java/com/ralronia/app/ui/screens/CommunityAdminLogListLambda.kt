/*
 * Fills a lazy list with the rows of a community admin event log, reading all of its state from
 * shared mutable holders each time it runs. Rows are added in a fixed order: a header, a filter
 * row, an optional error row, an optional empty-state row, one row per event, an optional loading
 * row and an optional load-more row. The error row and the load-more row receive the scope, the
 * API, the id and every state holder, so both can start further loading and write back to the same
 * state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityAdminEventDto

import kotlinx.coroutines.CoroutineScope

// Builds the admin log list: header, filter row, error/empty/loading rows, the events and a load-more row
internal class CommunityAdminLogListLambda(
    private val labels: Map<String, String>,
    private val filterState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val api: RalroNiaApi,
    private val id: Long,
    private val cursorState: MutableState<Long?>,
    private val entriesState: MutableState<List<CommunityAdminEventDto>>,
) : kotlin.jvm.functions.Function1<LazyListScope, Unit> {
    /**
     * Every condition below reads the current state values, so the set of rows changes whenever
     * the list content is rebuilt after a state change.
     */
    override fun invoke(p0: LazyListScope) {
        val listScope = p0
        listScope.item(
            content = `ComposableSingletons$CommunityAdminLogScreenKt`.INSTANCE.`getLambda_4$app_release`()
                as @Composable LazyItemScope.() -> Unit
        )
        listScope.item(
            content = composableLambdaInstance(2115705193, true,
                `CommunityAdminLogScreenKt$CommunityAdminLogScreen$3$1$1`(labels, filterState, loadingState))
                as @Composable LazyItemScope.() -> Unit
        )
        val error = errorState.value
        // Only a non-null error adds this row, and the row captures that exact message along with
        // the state it needs to load again.
        if (error != null) {
            listScope.item(
                content = composableLambdaInstance(-399261344, true,
                    `CommunityAdminLogScreenKt$CommunityAdminLogScreen$3$1$2$1`(error, scope, api, id, loadingState,
                        errorState, cursorState, filterState, entriesState))
                    as @Composable LazyItemScope.() -> Unit
            )
        }
        // The empty row appears only when there are no entries, nothing is loading and there is no
        // error, so an error or a pending load never also shows the empty message.
        if (entriesState.value.isEmpty() && !loadingState.value && errorState.value == null) {
            listScope.item(
                content = `ComposableSingletons$CommunityAdminLogScreenKt`.INSTANCE.`getLambda_6$app_release`()
                    as @Composable LazyItemScope.() -> Unit
            )
        }
        // Taking the list once lets the count, the keys and the row content all read the same
        // snapshot.
        val list = entriesState.value
        // Each row is keyed by its event id, so Compose requires the ids to be unique. The content
        // type is null for every row.
        listScope.items(list.size, { index -> list[index].id }, { null },
            composableLambdaInstance(-632812321, true,
                `CommunityAdminLogScreenKt$CommunityAdminLogScreen$3$1$invoke$$inlined$items$default$4`(list, labels))
                as @Composable LazyItemScope.(Int) -> Unit
        )
        // While a load runs, this row comes after any existing events.
        if (loadingState.value) {
            listScope.item(
                content = `ComposableSingletons$CommunityAdminLogScreenKt`.INSTANCE.`getLambda_7$app_release`()
                    as @Composable LazyItemScope.() -> Unit
            )
        }
        // For example, a cursor of 42 with loading false adds the load-more row. With loading
        // true, only the loading row shows, and a null cursor adds no row at all.
        if (cursorState.value != null && !loadingState.value) {
            listScope.item(
                content = composableLambdaInstance(-728283059, true,
                    `CommunityAdminLogScreenKt$CommunityAdminLogScreen$3$1$5`(scope, api, id, loadingState,
                        errorState, cursorState, filterState, entriesState))
                    as @Composable LazyItemScope.() -> Unit
            )
        }
    }
}
