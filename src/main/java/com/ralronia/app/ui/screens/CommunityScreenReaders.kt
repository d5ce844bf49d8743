/*
 * Each accessor takes a Compose state holder and returns or assigns its current value with no
 * other logic. Reading through value or intValue inside composition subscribes the caller, so
 * writes through the setters trigger recomposition. Only the private, busy and dialog flags have
 * setters here. Avatar forwards to AvatarView at a fixed size.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.UserDto

// State readers and writers for the community creation screen, plus a modifier helper
// that clips corners.

fun Modifier.clipRound() = this.clip(RoundedCornerShape(20.dp))

// ────────────────────────────────────────────────────────────────────────────
// CommunityCreateScreen
// ────────────────────────────────────────────────────────────────────────────
private fun readCreateCount(state: MutableIntState) = state.intValue
/**
 * The three text readers share one signature, so passing the wrong holder still compiles and
 * returns the wrong field.
 */
private fun readCreateNameInput(state: MutableState<String>) = state.value
private fun readCreateTagInput(state: MutableState<String>) = state.value
private fun readCreateDescriptionInput(state: MutableState<String>) = state.value
private fun readCreatePrivateFlag(state: MutableState<Boolean>) = state.value
private fun writeCreatePrivateFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun readCreateRulesInput(state: MutableState<String>) = state.value
/**
 * Selected ids are held as a set, so adding an id twice keeps one entry.
 */
private fun readCreateSelectedIds(state: MutableState<Set<Long>>) = state.value
private fun readCreateSearchQuery(state: MutableState<String>) = state.value
private fun readCreateSuggestions(state: MutableState<List<UserDto>>) = state.value
private fun readCreateBusyFlag(state: MutableState<Boolean>) = state.value
private fun writeCreateBusyFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun readCreateErrorText(state: MutableState<String>) = state.value
/**
 * Returns null while the holder holds null.
 */
private fun readCreateImageUri(state: MutableState<Uri?>) = state.value
private fun readCreateDialogFlag(state: MutableState<Boolean>) = state.value
private fun writeCreateDialogFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun readCreateResult(state: MutableState<CommunityDto?>) = state.value

/** The community create screen's round picture: the picked or stored image, else the initials. */
@androidx.compose.runtime.Composable
internal fun Avatar(url: String?, name: String, modifier: Modifier = Modifier) {
    // Name comes before url here, the reverse of Avatar's own parameter order; size is fixed at 40
    // dp and preview is turned off.
    com.ralronia.app.ui.components.AvatarView(name, url, 40.dp, modifier, enablePreview = false)
}
