package helper

import java.util.UUID

/** An id for one request, so the server can tell a repeated submission. */
class UniqueIdGenerator {
    fun generate(): String = UUID.randomUUID().toString().replace("-", "")
}
