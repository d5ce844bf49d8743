/*
 * Holds one-line setters that each write a single value into a Compose state holder supplied by
 * the caller, plus a helper that runs a community management request on a coroutine scope. The
 * setters keep no state of their own; they mutate whatever MutableState or MutableIntState they
 * receive, so any composable reading that holder recomposes. The request helper raises the loading
 * flag and awaits the suspend action. It then either records an error or refreshes the community
 * and calls onChanged, and it lowers the flag in a finally block.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import com.ralronia.app.data.CommunityRightsDto
import com.ralronia.app.data.UserDto
import com.ralronia.app.data.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response

// Small state setters used by the community screens.
internal fun communityCreateScreenLambda3(state: MutableIntState, i: Int) {
    // Writing intValue rather than value keeps the int unboxed, which is the reason
    // MutableIntState exists.
    state.intValue = i
}

internal fun communityCreateScreenLambda6(state: MutableState<String>, s: String) {
    state.value = s
}

internal fun communityCreateScreenLambda9(state: MutableState<String>, s: String) {
    state.value = s
}

internal fun communityCreateScreenLambda12(state: MutableState<String>, s: String) {
    state.value = s
}

internal fun communityCreateScreenLambda18(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * The whole set is replaced, not edited in place, so callers must pass a new set for Compose to
 * see the change.
 */
internal fun communityCreateScreenLambda21(state: MutableState<Set<Long>>, set: Set<Long>) {
    state.value = set
}

internal fun communityCreateScreenLambda24(state: MutableState<String>, s: String) {
    state.value = s
}

private fun communityCreateScreenLambda27(state: MutableState<List<UserDto>>, list: List<UserDto>) {
    state.value = list
}

internal fun communityCreateScreenLambda33(state: MutableState<String>, s: String) {
    state.value = s
}

private fun communityCreateScreenLambda36(state: MutableState<Uri>, uri: Uri) {
    state.value = uri
}

internal fun communityCreateScreenLambda42(state: MutableState<CommunityDto>, dto: CommunityDto) {
    state.value = dto
}

internal fun communityManagementScreenLambda54(state: MutableState<CommunityDto>, dto: CommunityDto) {
    state.value = dto
}

internal fun communityManagementScreenLambda66(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun communityManagementScreenLambda69(state: MutableState<List<CommunityMemberDto>>, list: List<CommunityMemberDto>) {
    state.value = list
}

internal fun communityManagementScreenLambda75(state: MutableState<CommunityMemberDto>, dto: CommunityMemberDto) {
    state.value = dto
}

internal fun communityManagementScreenLambda78(state: MutableState<String>, s: String) {
    state.value = s
}

internal fun communityManagementScreenLambda81(state: MutableState<CommunityRightsDto>, dto: CommunityRightsDto) {
    state.value = dto
}

internal fun communityManagementScreenLambda87(state: MutableState<CommunityMemberDto>, dto: CommunityMemberDto) {
    state.value = dto
}

internal fun communityManagementScreenLambda90(state: MutableState<String>, s: String) {
    state.value = s
}

private fun communityManagementScreenLambda93(state: MutableState<List<UserDto>>, list: List<UserDto>) {
    state.value = list
}

internal fun communityManagementScreenLambda96(state: MutableState<CommunityMemberDto>, dto: CommunityMemberDto) {
    state.value = dto
}

internal fun communityManagementScreenLambda99(state: MutableState<String>, s: String) {
    state.value = s
}

internal fun communityManagementScreenLambda102(state: MutableState<String>, s: String) {
    state.value = s
}

internal fun communityManagementScreenLambda105(state: MutableState<String>, s: String) {
    state.value = s
}

internal fun communityManagementScreenLambda111(state: MutableState<String>, s: String) {
    state.value = s
}

// Runs a request with the loading flag set, then reloads the community and notifies the caller;
// failures are written to the error state.
internal fun communityManagementScreenPerform(
    scope: CoroutineScope,
    onChanged: () -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: RalroNiaApi,
    id: Long,
    community: MutableState<CommunityDto?>,
    members: MutableState<List<CommunityMemberDto>>,
    username: MutableState<String>,
    title: MutableState<String>,
    description: MutableState<String>,
    privateGroup: MutableState<Boolean>,
    action: suspend () -> Response<*>
) {
    // Returns at once; the work runs later on the given scope, so callers must not expect loading
    // or error to have changed when this returns.
    scope.launch {
        loading.value = true
        try {
            val response = action()
            // A non-success HTTP status is not thrown by Retrofit, so it must be checked here
            // rather than left to the catch block.
            if (!response.isSuccessful) {
                error.value = errorText(response)
                // Leaving early skips both the refresh and onChanged, but the finally block still
                // clears loading.
                return@launch
            }
            // The loading holder is passed on, and the refresh runs before finally, so loading is
            // set to false only after the refresh has finished.
            refreshCommunityManagement(api, id, community, members, username, title, description, privateGroup, error, loading)
            // Called only after a successful response and a completed refresh, so the caller is
            // notified after the reload.
            onChanged()
        } catch (ex: Exception) {
            // Any exception from the action, the refresh or onChanged replaces the error with this
            // fixed message and drops the original exception.
            error.value = "Не удалось выполнить действие"
        } finally {
            // Runs on success, early return and exception alike, so the loading flag cannot stay
            // raised after this coroutine ends.
            loading.value = false
        }
    }
}
