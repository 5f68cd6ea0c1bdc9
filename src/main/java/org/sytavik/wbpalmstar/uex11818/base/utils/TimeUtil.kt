package org.sytavik.wbpalmstar.uex11818.base.utils

import android.content.Context
import com.fuzh.vnsx3.vnsxv3.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates and times as the app shows and sends them. Times from the server are epoch milliseconds
 * (as numbers or numeric text); dates typed by the user are "dd/MM/yyyy" and go to the server as
 * "yyyy-MM-dd".
 */
object TimeUtil {

    private const val DATE_TIME = "yyyy-MM-dd HH:mm:ss"
    private const val API_DATE = "yyyy-MM-dd"
    private const val DISPLAY_DATE = "dd/MM/yyyy"

    private fun formatter(pattern: String, zone: TimeZone = TimeZone.getDefault()) =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = zone }

    // ---- epoch milliseconds to text ----

    /** A remaining time as "HH:mm:ss", e.g. 3_725_000 -> "01:02:05". */
    fun format(millis: Long): String {
        val seconds = (millis.coerceAtLeast(0) / 1000)
        return "%02d:%02d:%02d".format(Locale.US, seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    fun format(millis: Long, pattern: String): String = formatter(pattern).format(Date(millis))

    fun formatTime(millis: Long?, pattern: String, zone: TimeZone = TimeZone.getDefault()): String =
        millis?.let { formatter(pattern, zone).format(Date(it)) }.orEmpty()

    /** "yyyy-MM-dd HH:mm:ss", or "" for no time. */
    fun formatDateTime(millis: Long?): String = formatTime(millis?.takeIf { it > 0 }, DATE_TIME)

    fun formatDateTime(millis: String?): String = formatDateTime(millis?.trim()?.toLongOrNull())

    fun formatTimestamp(millis: Long?, pattern: String = DATE_TIME, zone: TimeZone = TimeZone.getDefault()): String =
        formatTime(millis?.takeIf { it > 0 }, pattern, zone)

    fun formatTimestamp(millis: String?): String = formatTimestamp(millis?.trim()?.toLongOrNull())

    /** A countdown as "HH:mm:ss" (see [format]). */
    fun formatCountDown(millis: Long): String = format(millis)

    /** A short countdown: "mm:ss" under an hour, else "HH:mm:ss". */
    fun formatCountdown(millis: Long): String =
        if (millis < 3_600_000) format(millis).substring(3) else format(millis)

    fun getCurrentTime(): String = formatter(DATE_TIME).format(Date())

    /** When a figure was checked: now, in the platform's day format. */
    fun getCheckTimeText(): String = formatter("dd/MM/yyyy HH:mm").format(Date())

    // ---- dates ----

    fun formatDate(date: Date, pattern: String = DISPLAY_DATE): String = formatter(pattern).format(date)

    /** A server date ("yyyy-MM-dd…" or epoch milliseconds) as "dd/MM/yyyy". */
    fun formatDate(text: String): String {
        val trimmed = text.trim()
        trimmed.toLongOrNull()?.let { return formatDate(Date(it)) }
        return formatDate(formatter(API_DATE).parse(trimmed.take(10)) ?: throw IllegalArgumentException(text))
    }

    fun parse(text: String, pattern: String): Long = formatter(pattern).parse(text)?.time ?: 0L

    fun parseTime(text: String, pattern: String): Long = parse(text, pattern)

    fun parseDate(text: String, pattern: String): Date = formatter(pattern).parse(text) ?: Date()

    fun stringToDate(text: String, pattern: String): Date = parseDate(text, pattern)

    fun dateToString(date: Date, pattern: String): String = formatter(pattern).format(date)

    fun stringToMillis(text: String, pattern: String): Long = parse(text, pattern)

    fun toCalendar(date: Date): Calendar = Calendar.getInstance().apply { time = date }

    fun isSameDay(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)

    /** A typed "dd/MM/yyyy" as the API's "yyyy-MM-dd". */
    fun toIso8601(displayDate: String): String = convert(displayDate, DISPLAY_DATE, API_DATE)

    /** A server "yyyy-MM-dd" as "dd/MM/yyyy"; other text is shown as it is. */
    fun toDisplayDate(apiDate: String): String = runCatching { convert(apiDate.take(10), API_DATE, DISPLAY_DATE) }.getOrDefault(apiDate)

    fun toBirthday(displayDate: String): String = toIso8601(displayDate)

    /** The Philippine form, typed "MM/dd/yyyy", as "yyyy-MM-dd". */
    fun toPhBirthday(displayDate: String): String = convert(displayDate, "MM/dd/yyyy", API_DATE)

    /** A day as the register form's date picker writes it ("yyyy-MM-dd"), checked and sent as it is. */
    fun fromDatePicker(pickedDate: String): String = convert(pickedDate, API_DATE, API_DATE)

    /**
     * A day picked from a list as the query's "yyyy-MM-dd" (the list shows it so, or "dd/MM/yyyy");
     * an option that is no date (the list's "all dates") gives "", no date filter.
     */
    fun toQueryDate(displayDate: String): String =
        runCatching { convert(displayDate, API_DATE, API_DATE) }.recoverCatching { toIso8601(displayDate) }.getOrDefault("")

    private fun convert(text: String, from: String, to: String): String =
        formatter(to).format(formatter(from).parse(text.trim()) ?: throw IllegalArgumentException(text))

    // ---- the weekday filter of the lottery lists (0 all days, 1 Monday … 7 Sunday) ----

    private val dayFilters = mutableMapOf<String, Int>()

    fun dayFilterMap(): MutableMap<String, Int> = dayFilters

    fun currentDayIndex(): Int = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    /** The position of day in the R.array.lottery_day list, 0 when absent. */
    fun dayIndexOf(context: Context, day: String): Int =
        context.resources.getStringArray(R.array.lottery_day).indexOf(day).coerceAtLeast(0)

    fun dayIndex(day: Int): Int = day.coerceIn(0, 7)
}
