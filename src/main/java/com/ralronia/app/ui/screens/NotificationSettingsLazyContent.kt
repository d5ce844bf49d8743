/*
 * Adds six items to a lazy column: five notification category cards and one trailing item. Each
 * card gets a category key, a title picked by LynxLocale.tr from a pair of strings, an icon, the
 * current refresh value and a callback. Every callback passes the same context, result launcher
 * and pendingType state to choose, along with the value the card hands back.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

// Each category card reads the refresh counter so it recomposes after a sound is picked.
internal fun NotificationSettingsLazyContent(
    lazyColumn: LazyListScope,
    refresh: MutableIntState,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pendingType: MutableState<String?>
) {
    // Items are added in call order, so the list shows messages, comments, likes, stories and
    // calls, then the trailing item.
    lazyColumn.item {
        NotificationCategoryCard(
            "messages",
            LynxLocale.tr("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f", "Messages"),
            LynxIcons.Outlined.message,
            refresh.intValue,
            { choose(context, launcher, pendingType, it) }
        )
    }
    lazyColumn.item {
        NotificationCategoryCard(
            "comments",
            LynxLocale.tr("\u041a\u043e\u043c\u043c\u0435\u043d\u0442\u0430\u0440\u0438\u0438", "Comments"),
            LynxIcons.Outlined.comment,
            refresh.intValue,
            { choose(context, launcher, pendingType, it) }
        )
    }
    lazyColumn.item {
        // The key here is a snake_case identifier, separate from the display title shown beside
        // it.
        NotificationCategoryCard(
            "likes_reactions",
            LynxLocale.tr("\u041e\u0442\u043c\u0435\u0442\u043a\u0438", "Likes & reactions"),
            LynxIcons.Outlined.like,
            refresh.intValue,
            { choose(context, launcher, pendingType, it) }
        )
    }
    lazyColumn.item {
        NotificationCategoryCard(
            "stories",
            LynxLocale.tr("\u0418\u0441\u0442\u043e\u0440\u0438\u0438", "Stories"),
            LynxIcons.Outlined.notifications,
            refresh.intValue,
            { choose(context, launcher, pendingType, it) }
        )
    }
    lazyColumn.item {
        NotificationCategoryCard(
            "calls",
            LynxLocale.tr("\u0417\u0432\u043e\u043d\u043a\u0438", "Calls"),
            LynxIcons.Outlined.phone,
            refresh.intValue,
            { choose(context, launcher, pendingType, it) }
        )
    }
    // This item's content is notificationSettingsLambda3 instead of a card built in this function,
    // so none of this function's parameters reach it.
    lazyColumn.item(content = notificationSettingsLambda3)
}
