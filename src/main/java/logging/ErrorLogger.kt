/*
 * Sends a throwable, with its message and stack trace, to Android's log at error level.
 */
package logging

import android.util.Log

/** Writes errors that the user is not shown to the device log. */
object ErrorLogger {
    fun log(e: Throwable) {
        Log.e("Obterel", e.message, e)
    }
}
