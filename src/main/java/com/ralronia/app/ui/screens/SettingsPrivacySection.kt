/*
 * Renders the privacy group of the settings list: a localized title, then three rows separated by
 * dividers. Each row shows the text that privacyLabel gives for one stored privacy value. Tapping
 * a row writes that setting's page into the shared page state. The values come from the
 * constructor, so the rows show them as they were when this object was built.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

internal class SettingsPrivacySection(
    private val lastSeenPrivacy: String,
    private val followingPrivacy: String,
    private val followersPrivacy: String,
    private val pageState: MutableState<SettingsPage>
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be invoked inside a lazy list
     * item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsSectionTitle(LynxLocale.tr("Кто видит мои данные", "Who can see my data"))
        SettingsGroup {
            SettingsRow(LynxIcons.Outlined.lock, LynxLocale.tr("Время захода", "Last seen"), privacyLabel(lastSeenPrivacy)) { pageState.value = SettingsPage.LAST_SEEN }
            SettingsDivider()
            SettingsRow(LynxIcons.Outlined.personAdd, LynxLocale.tr("Мои подписки", "Following"), privacyLabel(followingPrivacy)) { pageState.value = SettingsPage.FOLLOWING }
            SettingsDivider()
            SettingsRow(LynxIcons.Outlined.people, LynxLocale.tr("Мои подписчики", "Followers"), privacyLabel(followersPrivacy)) { pageState.value = SettingsPage.FOLLOWERS }
        }
    }
}
