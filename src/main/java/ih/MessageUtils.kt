/*
 * Shows a Snackbar on a fragment's view.
 */
package ih

import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/** Short messages at the bottom of a screen. */
object MessageUtils {
    /** duration: a Snackbar duration, e.g. -1 for a short one. */
    fun showMessage(fragment: Fragment, message: String, duration: Int) {
        // If the fragment has no view, e.g. before onCreateView or after onDestroyView, nothing is
        // shown.
        val view = fragment.view ?: return
        Snackbar.make(view, message, duration).show()
    }
}
