/*
 * Calendar checks: the same calendar day in a zone, and whether a moment has passed.
 */
package util

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateUtils {
    /** True when the date falls on today in the time zone (the device's when null). */
    fun isToday(date: Date, timeZone: String?): Boolean {
        val zone = timeZone?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
        val now = Calendar.getInstance(zone)
        // Both calendars share the zone, so the day compared is that zone's calendar day.
        val day = Calendar.getInstance(zone).apply { time = date }
        // The year check stops the same day of another year from matching.
        return now[Calendar.YEAR] == day[Calendar.YEAR] && now[Calendar.DAY_OF_YEAR] == day[Calendar.DAY_OF_YEAR]
    }

    /** True when the moment has come: the date is now or before (the zone does not move a moment). */
    fun isPast(date: Date, timeZone: String?): Boolean = !date.after(Date())
}
