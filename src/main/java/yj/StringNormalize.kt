package yj

/** The text trimmed and lower-cased for comparing codes ("" for null). */
fun String?.normalize(): String = this?.trim()?.lowercase() ?: ""
