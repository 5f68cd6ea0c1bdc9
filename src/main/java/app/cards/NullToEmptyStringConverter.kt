package app.cards

import mapper.StringMapper

class NullToEmptyStringConverter : StringMapper<String?> {
    override fun convert(value: String?): String {
        return nullToEmpty(value)
    }

    /**
     * Only null becomes an empty string; any other value, blank included, passes through
     * unchanged.
     */
    fun nullToEmpty(value: String?): String {
        return value ?: ""
    }
}
