/*
 * Adds a single lazy list item with a "Calls and security" title above a grouped block that holds
 * the calls settings.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.LynxLocale

fun LazyListScope.SettingsSecurityItem(
    privacy: String,
    page: MutableState<SettingsPage>,
    fullScreenCalls: MutableState<Boolean>,
    context: Context,
) {
    // Title and group share one item, so spacedBy in the column never separates them and they
    // scroll as a unit.
    item {
        SettingsSectionTitle(LynxLocale.tr("Связь и безопасность", "Calls and security"))
        SettingsGroup {
            SettingsCallsGroupContent(privacy, page, fullScreenCalls, context)
        }
    }
}
