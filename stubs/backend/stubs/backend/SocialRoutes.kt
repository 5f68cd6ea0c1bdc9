package stubs.backend

import stubs.backend.StubBackend.Companion.ok
import stubs.backend.StubBackend.Companion.rows

/**
 * Stand-in backend: the notices inbox (issue 14). A user's notices are their records("notice")
 * ({id, type, title, content, createTime, isRead 0/1}); the list pages them newest first, batch
 * read/delete act on the ids the request names.
 */
object SocialRoutes : Routes {

    /** Adds a notice to the user's inbox (what the server does when money moves or a reward is paid). */
    fun notify(user: BackendState.User, type: String, title: String, content: String): MutableMap<String, Any?> {
        val list = user.records("notice")
        val id = (list.maxOfOrNull { (it["id"] as? Number)?.toLong() ?: 0L } ?: 0L) + 1
        return mutableMapOf<String, Any?>(
            "id" to id, "type" to type, "title" to title, "content" to content,
            "createTime" to java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date()),
            "isRead" to 0,
        ).also { list.add(it) }
    }

    private fun ids(req: StubBackend.Request): Set<String> =
        (req.json["ids"] as? List<*>).orEmpty().map { (it as? Double)?.toLong()?.toString() ?: it.toString() }.toSet()

    private fun idOf(notice: Map<String, Any?>) = (notice["id"] as? Number)?.toLong()?.toString() ?: notice["id"].toString()

    override fun install(backend: StubBackend) {
        backend.route("POST", "/api/front/user/notice/list") { req ->
            val all = req.requireUser().records("notice").reversed()
            val size = req.param("pageSize")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
            val page = req.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val pageRows = all.drop((page - 1) * size).take(size).map { n ->
                mapOf(
                    "id" to idOf(n), "type" to n["type"], "title" to n["title"], "content" to n["content"],
                    "createTime" to n["createTime"], "isRead" to (n["isRead"] == 1),
                )
            }
            rows(pageRows, all.size)
        }
        backend.route("POST", "/api/front/user/notice/batchRead") { req ->
            val ids = ids(req)
            req.requireUser().records("notice").filter { idOf(it) in ids }.forEach { it["isRead"] = 1 }
            ok()
        }
        backend.route("POST", "/api/front/user/notice/batchDelete") { req ->
            val ids = ids(req)
            req.requireUser().records("notice").removeAll { idOf(it) in ids }
            ok()
        }
    }
}
