package com.ralronia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import com.ralronia.stubserver.StubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.io.File

/**
 * The start: the host's part and no more. The stub server runs on a free loopback port and the
 * app is pointed at it; Robolectric creates RalroNiaApplication from the manifest, then
 * MainActivity is created, started and resumed. What it shows first is saved to
 * target/start.png. Run with `mvn -B -o test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity is up against ${server.baseUrl}; first screen saved to ${file.absolutePath}")
    }

    companion object {
        private val server = StubServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("ralronia.server.url", server.start())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
