/*
 * Decodes a compressed HTTP response body. When the response promises a body and its
 * Content-Encoding starts with br or gzip (case-insensitive), the raw body's source is wrapped in
 * a Brotli or gzip decoder and a copy of the response is built around it. Any other response is
 * returned as is.
 */
package app.net.decode

import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.internal.http.promisesBody
import okio.BufferedSource
import okio.GzipSource
import okio.buffer
import okio.source
import org.brotli.dec.BrotliInputStream

object ContentDecoder {
    fun decompress(response: Response): Response {
        if (!response.promisesBody()) return response
        val rawBody = response.body!!
        var bufferedSource: BufferedSource? = null
        val encoding = response.header("Content-Encoding") ?: return response

        when {
            encoding.startsWith("br", ignoreCase = true) -> {
                val inputStream = BrotliInputStream(rawBody.source().inputStream())
                bufferedSource = inputStream.source().buffer()
            }

            encoding.startsWith("gzip", ignoreCase = true) -> {
                val gzipSource = GzipSource(rawBody.source())
                bufferedSource = gzipSource.buffer()
            }

            else -> return response
        }

        // Length -1 marks the decoded size as unknown, and Content-Length is removed below because
        // it counted the compressed bytes.
        val newBody: ResponseBody =
            bufferedSource.asResponseBody(rawBody.contentType(), -1)

        return response.newBuilder()
            .removeHeader("Content-Encoding")
            .removeHeader("Content-Length")
            .body(newBody)
            .build()
    }
}
