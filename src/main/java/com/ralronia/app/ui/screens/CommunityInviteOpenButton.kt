/*
 * Shows a full-width text button in a lazy list item that sets the shared invite-links flag to
 * true when tapped. It only ever writes true, so some other code must reset the flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.CommunityInviteOpenButton(invitesOpen: MutableState<Boolean>) {
    TextButton(
        onClick = { invitesOpen.value = true },
        modifier = Modifier.fillMaxWidth(),
    ) { Text("Ссылки-приглашения") }
}
