/*
 * Renders one LynxIcons icon in a real activity with native graphics, draws the window's decor
 * view into a bitmap and counts strongly red pixels, to confirm that the vector is actually drawn
 * with its tint.
 */
package com.ralronia.app.ui.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color as AndroidColor
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.icons.LynxIcons
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A plain Application is used, so the app's own application class is not created for this test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LynxIconsScreenshotTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun anIconFromTheSetIsDrawn() {
        compose.setContent {
            Box(Modifier.size(96.dp).background(Color.White)) {
                // A red tint over a white box means only the icon's pixels can pass the red test
                // below.
                Icon(LynxIcons.Default.Add, contentDescription = null, modifier = Modifier.size(96.dp), tint = Color.Red)
            }
        }
        compose.waitForIdle()
        val decor = compose.activity.window.decorView
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // Drawing the decor view captures everything the activity's window shows.
        decor.draw(Canvas(shot))
        // Only the tinted plus sign is red on the screen: its two 56 dp bars, 8 dp thick.
        val pixels = IntArray(shot.width * shot.height)
        shot.getPixels(pixels, 0, shot.width, 0, 0, shot.width, shot.height)
        // The thresholds accept nearly pure red, allowing some blending at the edges, while
        // rejecting white and any grey.
        val red = pixels.count { AndroidColor.red(it) > 200 && AndroidColor.green(it) < 60 && AndroidColor.blue(it) < 60 }
        // At one pixel per dp, the two 56×8 bars cover 448 + 448 − 64 = 832 pixels where they
        // cross, which is inside the range. Too few means the icon was not drawn, and too many
        // means more than the plus sign turned red.
        assertTrue("red pixels: $red", red in 500..2000)
    }
}
