/*
 * Click handler that passes the privacy state and the fixed string "followers" to
 * writeCreateAlbumPrivacy.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateAlbumPrivacyFollowers(
    private val privacy: MutableState<String>
) : Function0<Unit> {
    override fun invoke() { writeCreateAlbumPrivacy(privacy, "followers") }
}
