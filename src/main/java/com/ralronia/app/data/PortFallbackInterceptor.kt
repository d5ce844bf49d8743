package com.ralronia.app.data

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Only an IOException triggers the retry; HTTP error responses pass through unchanged.
 */
internal class PortFallbackInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    return try {
      chain.proceed(request)
    } catch (e: IOException) {
      // Retry once on port 80 when a fallback URL exists, otherwise rethrow
      val fallbackUrl = port80Fallback(request.url) ?: throw e
      // The retry happens once, and an IOException it throws goes to the caller.
      chain.proceed(request.newBuilder().url(fallbackUrl).build())
    }
  }
}
