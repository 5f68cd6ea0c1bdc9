// Stand-in for the platform's chat server: voice messages (ChatApi.uploadAudio, POST /upload/audio.do,
// multipart). The upload is kept as sent and served back at the audioUrl answered.
package stubs.backend

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import stubs.backend.StubBackend.Companion.fail

object ChatAudioRoutes : Routes {

    private val ids = AtomicInteger()

    /** The uploads by file name (the whole multipart body as sent). */
    val uploads = ConcurrentHashMap<String, ByteArray>()

    override fun install(backend: StubBackend) {
        backend.route("POST", "/upload/audio.do") { req ->
            req.requireUser()
            if (req.bytes.isEmpty()) fail(1, "No audio file")
            val name = "${ids.incrementAndGet()}.mp4"
            uploads[name] = req.bytes
            mapOf("code" to "0", "audioUrl" to "${req.origin}/upload/audio/$name")
        }
        backend.route("GET", "/upload/audio/{name}") { req ->
            StubBackend.Reply.bytes("audio/mp4", uploads[req.pathParam("name")] ?: fail(404, "No such audio", 404))
        }
    }
}
