/*
 * Lazy-list item for the "groups" notification category. It draws a NotificationCategoryCard with
 * a Russian or English title from LynxLocale.tr and the notifications icon, and it gives the card
 * a GroupChooser that shares this item's context, launcher and pending-type state.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

private class GroupsItem(
    private val refresh: MutableIntState,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pendingType: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(details: LazyItemScope) {
        // The refresh value is read here rather than passed as the state object, so changing the
        // counter recomposes this item and hands the card a new number.
        NotificationCategoryCard(
            type = "groups",
            title = LynxLocale.tr("Группы", "Groups"),
            icon = LynxIcons.Outlined.notifications,
            refresh = refresh.intValue,
            onChoose = GroupChooser(context, launcher, pendingType),
        )
    }
}
