/*
 * Supplies the save button of the community settings list as a lazy-list item and wires its click
 * into the screen's shared perform routine. CommunityManagementButtonItem holds the form, loading,
 * error, community and member states and hands all of them to a new
 * CommunityManagementPerformBlock on each composition. When clicked, that block passes them on
 * together with a CommunityManagementSaveBlock built from the api, the id and the four form
 * fields. The button reads titleState and loadingState, so it recomposes and changes its enabled
 * state as they change.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import kotlinx.coroutines.CoroutineScope

internal class CommunityManagementButtonItem(
    private val api: RalroNiaApi,
    private val id: Long,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val privateGroupState: MutableState<Boolean>,
    private val usernameState: MutableState<String>,
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val communityState: MutableState<CommunityDto?>,
    private val membersState: MutableState<List<CommunityMemberDto>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The parameter named scope is the LazyItemScope, so this.scope is needed below to pass
        // the CoroutineScope field. enabled is false while the title is blank or whitespace only,
        // such as "  ", or while loading is true.
        Button(
            onClick = CommunityManagementPerformBlock(
                api,
                id,
                titleState,
                descriptionState,
                privateGroupState,
                usernameState,
                this.scope,
                onChanged,
                loadingState,
                errorState,
                communityState,
                membersState,
            ),
            enabled = titleState.value.isNotBlank() && !loadingState.value,
            shape = CircleShape,
        ) { Text("Сохранить") }
    }
}

// Runs the save request for the community settings through the screen's shared perform routine.
private class CommunityManagementPerformBlock(
    private val api: RalroNiaApi,
    private val id: Long,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val privateGroupState: MutableState<Boolean>,
    private val usernameState: MutableState<String>,
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val communityState: MutableState<CommunityDto?>,
    private val membersState: MutableState<List<CommunityMemberDto>>,
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional and come in a different order from the constructor, so any
        // change to either side must keep them matching the callee's parameters. The save block is
        // created anew on each click from the same state holders.
        communityManagementScreenPerform(
            scope,
            onChanged,
            loadingState,
            errorState,
            api,
            id,
            communityState,
            membersState,
            usernameState,
            titleState,
            descriptionState,
            privateGroupState,
            CommunityManagementSaveBlock(
                api,
                id,
                titleState,
                descriptionState,
                privateGroupState,
                usernameState,
            ),
        )
    }
}
