/*
 * Formats dates by named patterns: one overload uses Russian and an optional zone, the other the
 * device's locale and zone.
 */
package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Dates as the screens write them, in the restaurant's time zone (the device's when null). */
object DateFormatter {
    enum class DateTimeFormat(val pattern: String) {
        TIME_24H("HH:mm"),
        DATE_DAY_SHORT_MONTH("d MMM"),
        DATE_DAY_OF_WEEK_DAY_FULL_MONTH("EEEE, d MMMM"),
        DATE_BIRTHDAY("dd.MM.yyyy")
    }

    /**
     * A new formatter per call means no SimpleDateFormat, which is not thread-safe, is ever shared
     * between threads.
     */
    fun format(format: DateTimeFormat, date: Date, timeZone: String?): String =
        SimpleDateFormat(format.pattern, Locale("ru")).apply {
            timeZone?.let { this.timeZone = TimeZone.getTimeZone(it) }
        }.format(date)

    fun format(format: DateTimeFormat, date: Date): String = SimpleDateFormat(format.pattern, Locale.getDefault()).format(date)
}
