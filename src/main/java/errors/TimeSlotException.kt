package errors

import java.util.Date

/** The chosen time is refused; before and after are the nearest times that can be had. */
class TimeSlotException(
    val errorTitle: String?,
    val errorText: String?,
    val before: Date? = null,
    val after: Date? = null
) : Exception(errorText)
