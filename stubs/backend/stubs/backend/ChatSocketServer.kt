// Stand-in for the chat server's socket: a minimal WebSocket server (RFC 6455 text frames, no
// extensions) on 127.0.0.1 and a free port. Each connection hands its text messages to [onText]; the
// chat server (ChatRoutes) answers through [Connection.send].
package stubs.backend

import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import kotlin.concurrent.thread

class ChatSocketServer(private val onText: (Connection, String) -> Unit, private val onClose: (Connection) -> Unit) {

    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    /** ws://127.0.0.1:port/chat */
    val url: String get() = "ws://127.0.0.1:${server.localPort}/chat"

    init {
        thread(isDaemon = true, name = "stub-chat-socket") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true, name = "stub-chat-connection") { Connection(socket).run() }
            }
        }
    }

    fun stop() = server.close()

    inner class Connection(private val socket: Socket) {
        private val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
        private val output: OutputStream = socket.getOutputStream()

        /** Whatever the chat server keeps for this connection (its user). */
        @Volatile var attachment: Any? = null

        fun send(text: String) = frame(0x1, text.toByteArray(Charsets.UTF_8))

        fun close() = runCatching { socket.close() }

        private fun frame(opcode: Int, payload: ByteArray) = synchronized(output) {
            runCatching {
                output.write(0x80 or opcode)
                when {
                    payload.size < 126 -> output.write(payload.size)
                    payload.size < 65536 -> { output.write(126); output.write(payload.size shr 8); output.write(payload.size and 0xff) }
                    else -> { output.write(127); for (i in 7 downTo 0) output.write(((payload.size.toLong() shr (8 * i)) and 0xff).toInt()) }
                }
                output.write(payload)
                output.flush()
            }
        }

        fun run() {
            try {
                if (!handshake()) return
                while (true) {
                    val b0 = input.readUnsignedByte()
                    val b1 = input.readUnsignedByte()
                    var length = (b1 and 0x7f).toLong()
                    if (length == 126L) length = input.readUnsignedShort().toLong()
                    else if (length == 127L) length = input.readLong()
                    // Unmasked client frames are accepted as they are, whereas RFC 6455 has a
                    // server close the connection when a client frame is not masked.
                    val mask = if (b1 and 0x80 != 0) ByteArray(4).also { input.readFully(it) } else null
                    val payload = ByteArray(length.toInt()).also { input.readFully(it) }
                    if (mask != null) for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
                    // The FIN bit is ignored and continuation and binary frames are dropped, so a
                    // fragmented message reaches onText only as its first piece, whereas RFC 6455
                    // has the fragments joined.
                    when (b0 and 0x0f) {
                        0x1 -> onText(this, String(payload, Charsets.UTF_8))
                        0x8 -> { frame(0x8, payload); break }
                        0x9 -> frame(0xA, payload)
                    }
                }
            } catch (e: Exception) {
                // the client went away
            } finally {
                close()
                onClose(this)
            }
        }

        private fun handshake(): Boolean {
            var key: String? = null
            while (true) {
                val line = readLine() ?: return false
                if (line.isEmpty()) break
                if (line.startsWith("Sec-WebSocket-Key:", ignoreCase = true)) key = line.substringAfter(':').trim()
            }
            // Only the key is checked. RFC 6455 also has a server check the request line, Upgrade
            // and Sec-WebSocket-Version, and these are not checked here.
            if (key == null) return false
            val accept = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray())
            )
            synchronized(output) {
                output.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
                    "Sec-WebSocket-Accept: $accept\r\n\r\n").toByteArray())
                output.flush()
            }
            return true
        }

        private fun readLine(): String? {
            val sb = StringBuilder()
            while (true) {
                val c = input.read()
                if (c < 0) return null
                if (c == '\n'.code) return sb.toString().trimEnd('\r')
                sb.append(c.toChar())
            }
        }
    }
}
