/*
 * A Coil interceptor that swaps https image requests for a file obtained from DataStorage, then
 * lets the rest of the chain load that file.
 */
package com.ralronia.app.data

import coil.intercept.Interceptor
import coil.request.ImageResult

class LynxImageCacheInterceptor : Interceptor {
    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val url = chain.request.data.toString()
        if (!url.startsWith("https://")) return chain.proceed(chain.request)
        val original = DataStorage.descriptor(url)
        // Images of generic or message kind are cached as photos
        val descriptor = if (original.kind in setOf(MediaKind.OTHER, MediaKind.MESSAGE)) {
            original.copy(kind = MediaKind.PHOTO)
        } else {
            original
        }
        val file = DataStorage.cachedMedia(url, descriptor)
        // Keying the memory cache by the URL rather than the file lets repeated loads of one URL
        // share an entry.
        val request = chain.request.newBuilder()
            .data(file)
            .memoryCacheKey(url)
            .build()
        return chain.proceed(request)
    }
}
