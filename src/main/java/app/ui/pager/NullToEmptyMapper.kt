/*
 * Maps a nullable string to itself and turns null into an empty string.
 */
package app.ui.pager

import gq.StringMapper

class NullToEmptyMapper : StringMapper<String?> {
    override fun map(value: String?): String {
        return value ?: ""
    }
}
