/*
 * Shows a Snackbar on a fragment's view with its box given a drawable background.
 */
package ih

import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/** A short message at the bottom of a screen, on a background of its own. */
object SnackbarHelper {
    /** duration: a Snackbar duration (0: long); background: a drawable for the message's box. */
    fun show(fragment: Fragment, message: String, duration: Int, background: Int) {
        // Without a view nothing is shown.
        val view = fragment.view ?: return
        // The drawable replaces the Snackbar's own background.
        Snackbar.make(view, message, duration).apply { this.view.setBackgroundResource(background) }.show()
    }
}
