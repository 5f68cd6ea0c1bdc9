// Stand-in for the platform's backend (a game's server, which is not rebuilt): a small HTTP server on
// 127.0.0.1 and a free port that answers the endpoints the app's Retrofit interfaces call, in the JSON
// shapes the app's models read, from the request and the in-memory BackendState. Started in-process by
// the tests and by the start command; the app reaches it through the "host"/"host_url" preference.
//
// Each area registers its endpoints in its own file: an `object FooRoutes : Routes` in this package
// (file name ending in "Routes"), found and installed by start() in name order.
package stubs.backend

import android.content.Context
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.jar.JarFile

/** One area's endpoints. */
interface Routes {
    fun install(backend: StubBackend)
}

class StubBackend {

    val state = BackendState()

    private var server: HttpServer? = null
    private val routes = mutableListOf<Route>()

    /** Base URL, e.g. http://127.0.0.1:41234 (no trailing slash). */
    val url: String
        get() = "http://127.0.0.1:" + (server ?: error("backend not started")).address.port

    /** Registers a handler; `{name}` segments of the path match any segment (read with req.pathParam). */
    fun route(method: String, path: String, handler: (Request) -> Any?) {
        routes.removeAll { it.method == method && it.path == path }
        routes += Route(method, path, path.trim('/').split('/'), handler)
    }

    fun start(): StubBackend {
        if (server != null) return this
        installAreaRoutes()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        s.createContext("/") { exchange -> handle(exchange) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Points the app at this backend: the setting HostManager.loadHostUrl() reads. */
    fun applyTo(context: Context) {
        context.getSharedPreferences("host", Context.MODE_PRIVATE).edit().putString("host_url", url).commit()
    }

    // ---- requests ----

    class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: String,
        /** Base URL as the client addressed it (scheme://host:port). */
        val origin: String,
        private val backend: StubBackend,
        /** The body as sent (an upload's file bytes survive here, not in [body]). */
        val bytes: ByteArray = body.toByteArray(Charsets.UTF_8),
    ) {
        internal var pathParams: Map<String, String> = emptyMap()

        /** The JSON body as a map (empty when the body is no JSON object). */
        val json: Map<String, Any?> by lazy {
            if (!body.trimStart().startsWith("{")) emptyMap()
            else @Suppress("UNCHECKED_CAST") (anyAdapter.fromJson(body) as? Map<String, Any?> ?: emptyMap())
        }

        /** Form fields of an application/x-www-form-urlencoded body. */
        val form: Map<String, String> by lazy {
            if (headers["content-type"]?.startsWith("application/x-www-form-urlencoded") == true) parseQuery(body)
            else emptyMap()
        }

        /** A value from the query, the form body or the JSON body, as text (a whole number without ".0"). */
        fun param(name: String): String? {
            query[name]?.let { return it }
            form[name]?.let { return it }
            return when (val v = json[name]) {
                null -> null
                is Double -> if (v == Math.floor(v) && !v.isInfinite()) v.toLong().toString() else v.toString()
                else -> v.toString()
            }
        }

        fun pathParam(name: String): String? = pathParams[name]

        /** The session token the app sends (header x-session-token, else a token parameter). */
        val token: String? get() = headers["x-session-token"]?.takeIf { it.isNotBlank() } ?: query["token"]

        /** The logged-in user of this request, or null for a guest. */
        val user: BackendState.User? get() = token?.let { backend.state.userByToken(it) }

        /** The logged-in user; a guest gets HTTP 401 with code 401. */
        fun requireUser(): BackendState.User = user ?: throw Reply.error(401, "Please log in", httpStatus = 401)
    }

    /** A finished answer; handlers may return one (or throw one) instead of a JSON-able value. */
    class Reply(val status: Int, val contentType: String, val body: String, val bytes: ByteArray = body.toByteArray(Charsets.UTF_8)) :
        RuntimeException(null, null, false, false) {
        companion object {
            /** A binary answer (e.g. an uploaded picture served back). */
            fun bytes(contentType: String, bytes: ByteArray) = Reply(200, contentType, "", bytes)

            fun error(code: Int, msg: String, httpStatus: Int = 200) =
                Reply(httpStatus, JSON, toJson(mapOf("success" to false, "code" to code, "msg" to msg)))

            fun html(text: String) = Reply(200, "text/html; charset=utf-8", text)
        }
    }

    companion object {
        const val JSON = "application/json; charset=utf-8"
        private val anyAdapter = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

        fun toJson(value: Any?): String = anyAdapter.toJson(value)

        /** The envelope of a single value: {"success":true,"code":0,"msg":"","t":...}. */
        fun ok(t: Any? = null, msg: String = ""): Map<String, Any?> =
            mapOf("success" to true, "code" to 0, "msg" to msg, "t" to t)

        /** The envelope of a list: {"success":true,"code":0,"msg":"","rows":[...],"total":n}. */
        fun rows(rows: List<Any?>, total: Int = rows.size): Map<String, Any?> =
            mapOf("success" to true, "code" to 0, "msg" to "", "rows" to rows, "total" to total)

        /** An answer that reports a failure in the envelope (HTTP 200 unless given). */
        fun fail(code: Int, msg: String, httpStatus: Int = 200): Nothing = throw Reply.error(code, msg, httpStatus)

        private fun parseQuery(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val i = it.indexOf('=')
                if (i < 0) URLDecoder.decode(it, "UTF-8") to ""
                else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
            }
    }

    // ---- internals ----

    private class Route(val method: String, val path: String, val segments: List<String>, val handler: (Request) -> Any?)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val method = exchange.requestMethod.uppercase()
            val path = exchange.requestURI.rawPath.replace(Regex("/+"), "/").trimEnd('/').ifEmpty { "/" }
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
            val host = headers["host"] ?: ("127.0.0.1:" + exchange.localAddress.port)
            val raw = exchange.requestBody.readBytes()
            val req = Request(
                method, path, parseQuery(exchange.requestURI.rawQuery), headers,
                raw.toString(Charsets.UTF_8), "http://$host", this, raw,
            )
            val segments = path.trim('/').split('/')
            val route = synchronized(routes) { routes.lastOrNull { it.method == method && matches(it, segments, req) } }
            if (route == null) {
                System.err.println("stub backend: no endpoint for $method $path")
                Reply.error(404, "No such endpoint: $method $path", httpStatus = 404)
            } else {
                when (val result = synchronized(state) { route.handler(req) }) {
                    is Reply -> result
                    else -> Reply(200, JSON, toJson(result))
                }
            }
        } catch (r: Reply) {
            r
        } catch (e: Exception) {
            e.printStackTrace()
            Reply.error(500, e.toString(), httpStatus = 500)
        }
        val bytes = reply.bytes
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun matches(route: Route, segments: List<String>, req: Request): Boolean {
        if (route.segments.size != segments.size) return false
        val params = mutableMapOf<String, String>()
        for (i in segments.indices) {
            val pattern = route.segments[i]
            if (pattern.startsWith("{") && pattern.endsWith("}")) params[pattern.substring(1, pattern.length - 1)] =
                URLDecoder.decode(segments[i], "UTF-8")
            else if (pattern != segments[i]) return false
        }
        req.pathParams = params
        return true
    }

    /** Installs every `*Routes` object or class of this package, in name order. */
    private fun installAreaRoutes() {
        val pkg = javaClass.packageName.replace('.', '/')
        // The class file's own URL (a class loader such as Robolectric's gives no code source).
        val self = javaClass.getResource(javaClass.simpleName + ".class") ?: error("StubBackend.class not found")
        val names = if (self.protocol == "file") {
            File(self.toURI()).parentFile.list()?.toList().orEmpty()
        } else {
            val jarPath = self.path.substringAfter("file:").substringBefore("!")
            JarFile(File(java.net.URLDecoder.decode(jarPath, "UTF-8"))).use { jar ->
                jar.entries().toList().map { it.name }.filter { it.startsWith("$pkg/") }.map { it.substringAfterLast('/') }
            }
        }
        names.filter { it.endsWith("Routes.class") && !it.contains('$') }.sorted().forEach { file ->
            val cls = Class.forName(javaClass.packageName + "." + file.removeSuffix(".class"))
            if (!Routes::class.java.isAssignableFrom(cls) || cls.isInterface) return@forEach
            val instance = runCatching { cls.getField("INSTANCE").get(null) }.getOrNull() ?: cls.getDeclaredConstructor().newInstance()
            (instance as Routes).install(this)
        }
    }
}
