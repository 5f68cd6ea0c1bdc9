/*
 * A StringMapper that turns null into an empty string and returns every other string unchanged.
 */
package app.cards

import gq.StringMapper
class NullToEmptyStringConverter : StringMapper<String?> {
    override fun map(value: String?): String {
        return nullToEmpty(value)
    }

    fun nullToEmpty(value: String?): String {
        return value ?: ""
    }
}
