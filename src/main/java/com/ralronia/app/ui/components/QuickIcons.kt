package com.ralronia.app.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.ralronia.app.ui.icons.LynxIcons

/** The playback and call icons that players, voice bubbles and the call screen read. */
object QuickIcons {
    val play: ImageVector get() = LynxIcons.Default.PlayArrow
    val pause: ImageVector get() = LynxIcons.Default.Pause
    val HangUp: ImageVector get() = LynxIcons.Default.CallEnd
    val Read: ImageVector get() = LynxIcons.Default.DoneAll
}

/** The icons of the avatar viewer. */
object AppIcons {
    val Close: ImageVector get() = LynxIcons.Default.Close
}

/** The icons of the video player's menus. */
object LynxLabIcons {
    val Search: ImageVector get() = LynxIcons.Outlined.Search
}

@Composable
fun AppIcon(icon: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) {
    Icon(icon, contentDescription, modifier, tint)
}
