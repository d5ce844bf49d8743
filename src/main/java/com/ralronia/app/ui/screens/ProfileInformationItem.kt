/*
 * Lazy-list item that renders the user's information card. When the card's callback fires, it sets
 * the shared dialog state to true to open the status dialog.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.UserDto

internal class ProfileInformationItem(
    private val user: UserDto,
    private val statusDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(items: LazyItemScope) {
        ProfileInformationCard(user) { statusDialog.value = true }
    }
}
