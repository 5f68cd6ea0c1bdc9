/*
 * Identity StringMapper: each non-null string comes back unchanged.
 */
package app.ui.pager

import gq.StringMapper

class ItemPassthroughMapper : StringMapper<String> {
    override fun map(item: String): String {
        return item
    }
}
