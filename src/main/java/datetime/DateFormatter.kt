package datetime

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Clock times for the delivery estimates.
 */
object DateFormatter {
    /** The clock time ("HH:mm") in the time zone, minutes from now. */
    fun format(minutesFromNow: Int, timeZone: String): String =
        SimpleDateFormat("HH:mm", Locale("ru")).apply { this.timeZone = TimeZone.getTimeZone(timeZone) }
            .format(Date(System.currentTimeMillis() + minutesFromNow * 60_000L))
}
