package com.ralronia.app.ui

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Base64
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * The device's media store as the gallery picker reads it: one PNG photo under
 * MediaStore.Images, served through the "media" authority, with the media permissions granted.
 */
class DeviceGallery : ContentProvider() {
    private val file by lazy {
        File(context!!.cacheDir, "gallery-photo.png").apply {
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT))
        }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED)
        val cursor = MatrixCursor(columns)
        if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
            val row = mapOf(MediaStore.MediaColumns._ID to PHOTO_ID, MediaStore.MediaColumns.MIME_TYPE to "image/png", MediaStore.MediaColumns.DATE_ADDED to 1_700_000_000L)
            cursor.addRow(columns.map { row[it] })
        }
        return cursor
    }

    override fun getType(uri: Uri) = if (uri == photo) "image/png" else null

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // An upload reads the photo on OkHttp's threads; a test may hold it there (first reached, then wait).
        uploadHold?.takeIf { Thread.currentThread().name.startsWith("OkHttp") }?.let { (reached, release) -> reached.countDown(); release.await() }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object {
        private const val PHOTO_ID = 7L
        val photo: Uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_ID)
        @Volatile var uploadHold: Pair<CountDownLatch, CountDownLatch>? = null

        /** Registers the media store and grants the media permissions, as a device with one photo has them. */
        fun install() {
            Robolectric.setupContentProvider(DeviceGallery::class.java, MediaStore.AUTHORITY)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        }
    }
}
