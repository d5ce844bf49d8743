/*
 * Empties the video stream cache, then clears stored data for every media kind and returns the
 * Long result of that clear.
 */
package com.ralronia.app

import android.app.Application
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.VideoStreamCache
import com.ralronia.app.data.clear

private class ClearLocalCacheAction(private val model: AppViewModel) {
    suspend operator fun invoke(): Long {
        VideoStreamCache.clear(model.getApplication<Application>())
        return DataStorage.clear(MediaKind.entries.toSet())
    }
}
