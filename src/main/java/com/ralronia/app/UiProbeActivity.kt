package com.ralronia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ralronia.app.ui.theme.RalroNiaTheme
import java.io.File

/**
 * Shows one screen fixture, picked by the "mode" extra (see UiProbeContent), over the theme's
 * surface. The fixtures' media are read from the cache directory (probe-feed.png, probe-player.mp4…).
 */
class UiProbeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val feedImage = File(cacheDir, "probe-feed.png")
        setContent {
            RalroNiaTheme { FeedSurfaceContent(this, feedImage) }
        }
    }
}
