/*
 * Writes handled throwables with their stack traces to Android's log under one tag, at error or
 * warning level.
 */
package ji

import android.util.Log

/**
 * The app's log of failures that are handled but worth seeing.
 */
object Logger {
    private const val TAG = "Obterel"

    fun logError(e: Throwable) {
        Log.e(TAG, e.message, e)
    }

    fun logWarning(e: Throwable) {
        Log.w(TAG, e.message, e)
    }
}
