/*
 * Selecting a username closes the social list first, then opens that user's profile.
 */
package com.ralronia.app.ui.screens

internal class HomeScreenSocialListSelect(
    private val onCloseSocialList: () -> Unit,
    private val onOpenProfile: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(username: String) {
        onCloseSocialList.invoke()
        onOpenProfile.invoke(username)
    }
}
