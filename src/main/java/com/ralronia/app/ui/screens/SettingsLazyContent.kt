/*
 * Adds the privacy section and then the security section to a lazy list, in that order, passing
 * each section only the values it needs.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

fun LazyListScope.SettingsLazyContent(
    lastSeenPrivacy: String,
    followingPrivacy: String,
    followersPrivacy: String,
    page: MutableState<SettingsPage>,
    privacy: String,
    fullScreenCalls: MutableState<Boolean>,
    context: Context,
) {
    SettingsPrivacyItem(lastSeenPrivacy, followingPrivacy, followersPrivacy, page)
    // The privacy, page, fullScreenCalls and context values reach the calls group through this
    // call.
    SettingsSecurityItem(privacy, page, fullScreenCalls, context)
}
