/*
 * Composes the activity's full-screen video screen inside the app theme: a player filling a black
 * box, an optional top bar, and two alert dialogs. Most state lives on the activity: the code
 * reads pip, controls, pipFailed and requestedPlaying from it, and the player's callbacks write
 * back playing, positionMs, wasPlayingOnStop and the picture-in-picture aspect ratio. The
 * controller built here is stored on the activity, so activity code can drive playback. Local
 * remembered flags hold save status, and a permission launcher's granted result starts saveVideo
 * with them.
 */
package com.ralronia.app

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxVideoPlayer
import com.ralronia.app.ui.components.rememberLynxVideo
import com.ralronia.app.ui.components.saveMediaToGallery
import com.ralronia.app.ui.theme.RalroNiaTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content composable for VideoPlayerActivity.
 */
internal class VideoPlayerContent(
    private val url: String,
    private val activity: VideoPlayerActivity,
    private val start: Int,
) {
    /**
     * Because the class defines invoke, an instance can be called like a composable function; url
     * and start are fixed for the instance's lifetime, while every activity field is reread on
     * each recomposition.
     */
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        // The dialogs below sit inside the theme too, so they share its styling with the player
        // screen.
        RalroNiaTheme {
            // The activity keeps a reference to the current controller.
            val controller = rememberLynxVideo(url)
                .also { activity.controller = it }
            // These states use remember, not rememberSaveable, so they reset when the activity is
            // recreated.
            val saving = remember { mutableStateOf(false) }
            val savedDialog = remember { mutableStateOf(false) }
            // Setting this flag to true shows the save-failure dialog further down; both of that
            // dialog's buttons reset it to false.
            val failedDialog = remember { mutableStateOf(false) }
            // The scope is bound to this composition, so a save launched in it is cancelled once
            // the content leaves composition.
            val scope = rememberCoroutineScope()
            // Only a granted permission starts a save. A denial does nothing.
            rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
                if (granted) saveVideo(url, scope, saving, activity, savedDialog, failedDialog)
            }

            // The black background fills any area the video does not cover.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
                // The player gets the same url that built controller, plus that controller, so
                // both refer to one video. onPlayingChange and onEnded keep activity.playing
                // current. Each position report stores positionMs and copies the current playing
                // value into wasPlayingOnStop. A ratio of 0f or below never reaches
                // setPipAspectRatio.
                LynxVideoPlayer(
                    url = url,
                    modifier = Modifier.fillMaxSize(),
                    onClick = {
                        if (activity.pip) {
                            // In picture-in-picture a tap toggles playback, because the controls
                            // overlay is never shown there.
                            activity.controller.togglePlay()
                        } else {
                            // Outside picture-in-picture a tap flips the controls flag, which
                            // shows or hides the top bar below on the next recomposition.
                            activity.controls = !activity.controls
                        }
                    },
                    pictureInPicture = activity.pip,
                    startPositionMs = start,
                    onPlayingChange = { activity.playing = it },
                    onPositionChange = { p ->
                        activity.positionMs = p
                        activity.wasPlayingOnStop = activity.playing
                    },
                    onEnded = { activity.playing = false },
                    controller = controller,
                    onAspectRatio = { ratio ->
                        if (ratio > 0f)
                            activity.setPipAspectRatio(ratio)
                    },
                    requestedPlaying = activity.requestedPlaying,
                )

                // The top bar appears only while controls are on and the window is not in
                // picture-in-picture.
                if (activity.controls && !activity.pip) {
                    // statusBarsPadding is applied before the 8 dp padding, so the bar clears the
                    // status bar and then gets its own margin.
                    Row(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .fillMaxWidth()
                            .statusBarsPadding()
                            .padding(8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Back ends the activity itself; it does not navigate inside it.
                        LynxIconButton(
                            onClick = { activity.finish() },
                        ) {
                            // The white tint keeps the arrow visible against the black background.
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = null,
                                tint = Color.White,
                            )
                        }
                        // weight(1f) gives the title all the row width left after the back button.
                        Text(
                            "Видео",
                            modifier = Modifier.weight(1f).padding(start = 8.dp),
                            color = Color.White,
                        )
                    }
                }
            }

            // Dismissing or pressing OK only clears the flag; nothing here retries the save.
            if (failedDialog.value) {
                AlertDialog(
                    onDismissRequest = { failedDialog.value = false },
                    confirmButton = {
                        TextButton(onClick = { failedDialog.value = false }) {
                            Text("OK")
                        }
                    },
                    title = { Text("Не удалось сохранить видео") },
                )
            }

            // Shown when entering picture-in-picture failed.
            if (activity.pipFailed) {
                // Both dismissal paths clear the activity's pipFailed flag, so this dialog is
                // driven by activity state rather than by a local remembered flag.
                AlertDialog(
                    onDismissRequest = { activity.pipFailed = false },
                    confirmButton = {
                        TextButton(onClick = { activity.pipFailed = false }) {
                            Text("OK")
                        }
                    },
                    title = { Text("Картинка в картинке") },
                    text = { Text("Не удалось включить режим «картинка в картинке».") },
                )
            }
        }
    }
}
