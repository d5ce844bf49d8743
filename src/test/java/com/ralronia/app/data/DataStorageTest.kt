/*
 * Checks DataStorage's media cache cleanup and its traffic counters under Robolectric, with
 * DataStorage initialised before each test. Cache files are created directly in the cache
 * directory, under folders for audience and kind, with chosen lengths and modification times;
 * cleanup then has to apply both the per-audience retention and the size cap. Traffic is produced
 * by a real download from a local HttpServer plus direct record calls, and is then read back by
 * kind.
 */
package com.ralronia.app.data

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A plain Application is used, so the manifest's application class is not created.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataStorageTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun init() = DataStorage.init(context)

    /** A cached file of [bytes] (sparse), last used [daysAgo] days ago. */
    private fun cached(audience: MediaAudience, kind: MediaKind, name: String, bytes: Long, daysAgo: Double) =
        File(context.cacheDir, "lynx_media_cache/${audience.name}/${kind.name}/$name").apply {
            parentFile!!.mkdirs()
            // setLength gives the file its size without writing any data.
            RandomAccessFile(this, "rw").use { it.setLength(bytes) }
            // For example, 0.2 days is 0.2 × 86,400,000 = 17,280,000 ms ago.
            setLastModified(System.currentTimeMillis() - (daysAgo * 86_400_000L).toLong())
        }

    @Test
    fun cleanupKeepsToRetentionAndCacheSize() = runBlocking {
        // 2^30 bytes.
        val gb = 1L shl 30
        val oldGroupPhoto = cached(MediaAudience.GROUP, MediaKind.PHOTO, "old", 1000, daysAgo = 10.0)
        val recentGroupPhoto = cached(MediaAudience.GROUP, MediaKind.PHOTO, "recent", 1000, daysAgo = 0.2)
        // Each video is 3/5 GB, about 644 million bytes; together they exceed 1 GB, and dropping
        // one leaves about 0.6 GB.
        val olderVideo = cached(MediaAudience.PRIVATE, MediaKind.VIDEO, "older", 3 * gb / 5, daysAgo = 1.0)
        val newerVideo = cached(MediaAudience.PRIVATE, MediaKind.VIDEO, "newer", 3 * gb / 5, daysAgo = 0.5)
        // A 7-day retention removes the 10-day-old group photo and keeps the 0.2-day-old one.
        DataStorage.setRetention(MediaAudience.GROUP, 7)
        DataStorage.setMaxCacheGb(1)
        DataStorage.cleanup()

        assertFalse(oldGroupPhoto.exists())
        assertTrue(recentGroupPhoto.exists())
        // Over 1 GB in all: the least recently used file goes first, until the rest fits.
        assertFalse(olderVideo.exists())
        assertTrue(newerVideo.exists())
        // force makes scan read the folders again rather than reuse an earlier result.
        assertEquals(setOf("recent", "newer"), DataStorage.scan(force = true).mapNotNull { it.file?.name }.toSet())
    }

    @Test
    fun trafficIsCountedByKind() = runBlocking {
        // Port 0 takes a free port; the handler declares and sends 5000 zero bytes.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/photo.jpg") { exchange ->
                exchange.sendResponseHeaders(200, 5000)
                exchange.responseBody.use { it.write(ByteArray(5000)) }
            }
            start()
        }
        try {
            // Clears counts from earlier use of DataStorage.
            DataStorage.resetTraffic()
            // The download runs through DataStorage, so its bytes are counted under PHOTO.
            val photo = DataStorage.cachedMedia("http://127.0.0.1:${server.address.port}/photo.jpg", MediaDescriptor(kind = MediaKind.PHOTO))
            DataStorage.record(MediaKind.MESSAGE, bytes = 300)
            // Sent and received bytes add up: 300 + 200 = 500 total.
            DataStorage.record(MediaKind.MESSAGE, bytesIn = 200)

            assertEquals(5000L, photo.length())
            val rows = DataStorage.traffic().associateBy { it.kind }
            assertEquals(setOf(MediaKind.PHOTO, MediaKind.MESSAGE), rows.keys)
            // At least the 5000 body bytes are counted as received.
            assertTrue(rows.getValue(MediaKind.PHOTO).received >= 5000)
            assertEquals(500L, rows.getValue(MediaKind.MESSAGE).total)
            DataStorage.resetTraffic()
            // After a reset, no kind has a row.
            assertTrue(DataStorage.traffic().isEmpty())
        } finally {
            // Stops the server with no delay.
            server.stop(0)
        }
    }
}
