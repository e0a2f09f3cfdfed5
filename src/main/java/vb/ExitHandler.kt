/*
 * Finishes the activity and those below it of its affinity; a non-activity context does nothing.
 */
package vb

import android.app.Activity
import android.content.Context

/**
 * Leaving the app when the user confirmed it: every screen of the app's task closes.
 */
object ExitHandler {
    fun onExitConfirmed(context: Context) {
        (context as? Activity)?.finishAffinity()
    }
}
