package org.sytavik.wbpalmstar.uex11818.base.model.data.response
/**
 * Product is 86,400,000,000 ms, which is 1000 days.
 */
private val MAX_TIME_DISPLAY_IN_MILLISECONDS by lazy {
    60 * 60 * 24 * 1000000L
}

fun formatTaskMilliseconds(milliseconds: Long): String {
    if (milliseconds >= MAX_TIME_DISPLAY_IN_MILLISECONDS) {
        return "999D 24:60:60"
    }
    val stringBuilder = StringBuilder()
    val totalSeconds = milliseconds / 1000
    // For 90,061,000 ms this gives 1 day, 1 hour, 1 minute and 1 second, formatted as "1D
    // 01:01:01".
    val days = totalSeconds / (24 * 3600)
    val hours = (totalSeconds % (24 * 3600)) / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = (totalSeconds % 60)
    if (days > 0) {
        stringBuilder.append(days).append("D").append(" ")
    }
    // Negative input gives negative remainders, so each field is clamped to zero, and the day part
    // is already skipped when not positive.
    val hourText = if (hours < 0L) 0L else hours
    val minutesText = if (minutes < 0L) 0L else minutes
    val secondsText = if (seconds < 0L) 0L else seconds
    stringBuilder.append(String.format("%02d:%02d:%02d", hourText, minutesText, secondsText))
    return stringBuilder.toString()
}
