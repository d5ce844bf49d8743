package com.ralronia.app.data

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer

/**
 * Counts the bytes of every call in DataStorage's traffic, under the kind of the media that the
 * request is tagged or described with (OTHER for API calls). Received bytes count as they are read.
 */
class LynxTrafficInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val kind = (request.tag(MediaDescriptor::class.java) ?: DataStorage.descriptor(request.url.toString())).kind
        DataStorage.record(kind, request.headers.byteCount() + (request.body?.contentLength() ?: 0L).coerceAtLeast(0L), 0L)
        val response = chain.proceed(request)
        DataStorage.record(kind, 0L, response.headers.byteCount())
        val body = response.body ?: return response
        val counted = object : ForwardingSource(body.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long =
                super.read(sink, byteCount).also { if (it > 0) DataStorage.record(kind, 0L, it) }
        }
        return response.newBuilder().body(counted.buffer().asResponseBody(body.contentType(), body.contentLength())).build()
    }
}
