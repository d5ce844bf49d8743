/*
 * Builds a fixed sample user parsed from inline JSON and one sample post, then picks a profile
 * screen from the activity's "mode" intent extra: "peer-posts" shows UserProfileScreen, and any
 * other value shows ProfileScreen. Every callback passed in is an empty lambda, so the screens
 * render without reacting to input.
 */
package com.ralronia.app

import androidx.compose.runtime.Composable
import com.ralronia.app.data.LynxJson
import com.ralronia.app.data.PostAuthorDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.screens.ProfileScreen
import com.ralronia.app.ui.screens.UserProfileScreen

@Composable
internal fun ProfileRouteContent(
    activity: UiProbeActivity
) {
    // The user is parsed with LynxJson.gson rather than constructed, and its id feeds the post
    // author below so both refer to one user.
    val profileUser = LynxJson.gson.fromJson(
        """{"id":987654321,"username":"probe","display_name":"Проверка профиля","avatar_history":[],"bio":""}""",
        UserDto::class.java
    )
    val profilePosts = listOf(
        PostDto(
            id = 99101,
            text = "Публикация в профиле",
            author = PostAuthorDto(
                id = profileUser.id,
                username = "probe",
                display_name = "Автор публикации"
            ),
            // the post counts as the viewer's own only in the "profile-posts" probe mode
            owned_by_me = activity.intent.getStringExtra("mode") == "profile-posts"
        )
    )
    // A missing extra gives null here, which falls through to ProfileScreen.
    val profileMode = activity.intent.getStringExtra("mode")
    if (profileMode == "peer-posts") {
        UserProfileScreen(
            profileUser,
            profilePosts,
            emptyList(),
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            { _, _ -> },
            { _, _ -> }
        )
    } else {
        ProfileScreen(
            profileUser,
            false,
            profilePosts,
            emptyList(),
            { _, _, _, _ -> },
            {},
            {},
            {},
            { _, _ -> },
            {},
            {},
            { _, _ -> },
            { _, _ -> },
            {},
            { _, _ -> },
            { _, _ -> }
        )
    }
}
