package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as the app shows them. */
object DateFormatter {

    enum class DateTimeFormat(val pattern: String) {
        DATE_BIRTHDAY("dd.MM.yyyy")
    }

    fun format(format: DateTimeFormat, date: Date): String = SimpleDateFormat(format.pattern, Locale.getDefault()).format(date)
}
