/*
 * Formats nullable dates with Russian month names, optionally in a given zone.
 */
package utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Dates as the app shows them, in the time zone of the place they belong to. */
object DateFormatter {

    enum class Pattern(val value: String) {
        DATE_FULL_DATE_WITH_TIME("d MMMM yyyy, HH:mm"),
        TIME("HH:mm")
    }

    /** A null date gives ""; a null or unknown zone is the device's. */
    fun format(pattern: Pattern, date: Date?, timeZone: String?): String {
        // The empty result lets OrderUiHelper drop the time part of its info line.
        date ?: return ""
        // Built per call, because SimpleDateFormat is not thread-safe to share.
        val format = SimpleDateFormat(pattern.value, Locale("ru"))
        timeZone?.let { format.timeZone = TimeZone.getTimeZone(it) }
        return format.format(date)
    }
}
