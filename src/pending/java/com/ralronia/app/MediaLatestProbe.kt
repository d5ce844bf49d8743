/*
 * Shows one of three probe setups picked by mode and reports what happens through files in the app
 * cache directory. The two fixture modes put the real story avatar or admin log screen on top of a
 * dynamic proxy that returns fixed data in place of the network API. Every other mode copies a
 * prepared video into its own cache file and mounts a player on it. While that player is shown, a
 * loop keeps writing a JSON snapshot of the controller, and the button below deletes the source
 * and remounts the player.
 */
package com.ralronia.app

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityAdminEventDto
import com.ralronia.app.data.CommunityAdminLogDto
import com.ralronia.app.data.LynxJson
import com.ralronia.app.data.StoryDto
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.components.LynxVideoPlayer
import com.ralronia.app.ui.components.rememberLynxVideo
import com.ralronia.app.ui.screens.CommunityAdminLogScreen
import com.ralronia.app.ui.screens.ProfileStoriesAvatar
import kotlinx.coroutines.delay
import org.json.JSONObject
import retrofit2.Response
import java.io.File
import java.lang.reflect.Proxy

/**
 * Needs probe-feed.png for the fixture modes and probe-player.mp4 for the player mode, both in the
 * cache directory; if probe-player.mp4 is missing, copyTo throws during the first composition.
 */
@Composable
internal fun MediaLatestProbe(mode: String, context: Context) {
    val cache = context.cacheDir
    // The fixture user's avatar_url is the file URI of probe-feed.png, so images load from local
    // storage; fromJson is typed as nullable, hence the non-null assertions further down.
    val user = LynxJson.gson.fromJson(
        """{"id":9901,"username":"fixture","display_name":"Lynx","has_avatar":true,"avatar_history":[],"avatar_url":"${File(cache, "probe-feed.png").toURI()}"}""",
        UserDto::class.java,
    )
    if (mode == "media128-avatar" || mode == "media128-admin") {
        // Stub API that answers only the calls these screens need with fixed fixture data
        val api = remember {
            // Object methods also reach a proxy handler, so toString, equals and hashCode are
            // answered here; any other endpoint the screens call hits error() and throws instead
            // of returning an empty result.
            Proxy.newProxyInstance(
                RalroNiaApi::class.java.classLoader,
                arrayOf(RalroNiaApi::class.java),
            ) { proxy, method, args ->
                when (method.name) {
                    "toString" -> "Isolated profile fixture"
                    "equals" -> proxy === args?.firstOrNull()
                    "hashCode" -> System.identityHashCode(proxy)
                    "profileLiveStories" -> Response.success(
                        listOf(
                            StoryDto(
                                id = 9903,
                                author = ChatPeerDto(9901L, "fixture", "Lynx"),
                                mediaType = "image",
                                mediaUrl = File(cache, "probe-feed.png").toURI().toString(),
                                text = "История профиля",
                                isContentViewable = true,
                            ),
                        ),
                    )
                    "communityAdminLog" -> Response.success(
                        CommunityAdminLogDto(
                            events = listOf(
                                CommunityAdminEventDto(
                                    id = 9,
                                    action = "rights_changed",
                                    actor = user!!,
                                    target = user,
                                    timestamp = "2026-09-30T18:00:00Z",
                                ),
                            ),
                        ),
                    )
                    else -> error("Unexpected fixture API ${method.name}")
                }
            } as RalroNiaApi
        }
        // Both fixture screens get the same proxy, which remember keeps for as long as this
        // composable stays in the composition.
        if (mode == "media128-admin") {
            CommunityAdminLogScreen(9901L, api) {}
        } else {
            Box(
                Modifier.fillMaxSize().statusBarsPadding(),
                contentAlignment = Alignment.TopCenter,
            ) {
                ProfileStoriesAvatar(user!!, 110.dp, {}, false, api)
            }
        }
        // Returning here stops the fixture modes from also building the video harness below.
        return
    }
    val generation = remember { mutableIntStateOf(0) }
    // Because remember is not keyed on generation, the copy runs only once; after the button
    // deletes the file, later generations point at a missing source.
    val source = remember {
        File(cache, "probe-cache128.mp4").also {
            File(cache, "probe-player.mp4").copyTo(it, overwrite = true)
        }
    }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        // A new generation recreates the player and restarts the state dump
        key(generation.intValue) {
            // A new controller is created inside the key block, so each generation gets fresh
            // prepared, position and error values.
            val controller = rememberLynxVideo(source.toURI().toString())
            // onRetryRequest only writes "true" to a marker file, so a reader can tell that the
            // player asked for a retry.
            LynxVideoPlayer(
                uri = source.toURI().toString(),
                modifier = Modifier.weight(1f).fillMaxWidth(),
                autoPlay = false,
                controller = controller,
                fullscreen = false,
                onRetryRequest = {
                    File(cache, "probe-media128-show.txt").writeText("true")
                },
                onFullscreenRequest = {},
                onPlay = {},
                onPause = {},
                onEnded = {},
            )
            // This effect is cancelled when its key block leaves the composition, so only one
            // write loop runs for each generation.
            LaunchedEffect(controller, generation.intValue) {
                while (true) {
                    // writeText replaces the whole file, so a reader always sees one complete
                    // latest snapshot; source_exists shows whether the button has removed the
                    // file.
                    File(cache, "probe-media128-state.json").writeText(
                        JSONObject()
                            .put("ready", controller.prepared)
                            .put("position", controller.position)
                            .put("playing", controller.playing)
                            .put("speed", controller.speed)
                            .put("buffered", controller.bufferedPercent)
                            .put("error", controller.error)
                            .put("generation", generation.intValue)
                            .put("source_exists", source.isFile)
                            .toString(),
                    )
                    // The loop rewrites the file about twelve times a second (every 80 ms) until
                    // it is cancelled.
                    delay(80)
                }
            }
        }
        Row {
            // The file is deleted before generation is incremented, so the rebuilt player and its
            // first snapshot already see the missing source.
            TextButton({
                source.delete()
                generation.intValue += 1
            }) { Text("Повторить ", color = Color.White) }
        }
    }
}
