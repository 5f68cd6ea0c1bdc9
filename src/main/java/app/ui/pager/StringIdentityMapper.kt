/*
 * Identity StringMapper: each non-null string is returned as it is.
 */
package app.ui.pager

import gq.StringMapper

class StringIdentityMapper : StringMapper<String> {
    override fun map(item: String): String = item
}
