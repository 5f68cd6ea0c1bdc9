/*
 * Like NullToEmptyMapper, it uses orEmpty so that null becomes an empty string.
 */
package app.ui.pager

import gq.StringMapper

class NullToEmptyStringMapper : StringMapper<String?> {
    override fun map(value: String?): String {
        return value.orEmpty()
    }
}
