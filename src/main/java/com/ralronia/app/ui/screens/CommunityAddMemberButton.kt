/*
 * Shows a lazy-list text button that opens the add-member query by writing to its shared state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.CommunityAddMemberButton(addMemberQuery: MutableState<String?>) {
    TextButton(
        onClick = { addMemberQuery.value = "" },
    ) { Text("Добавить участника") }
}
