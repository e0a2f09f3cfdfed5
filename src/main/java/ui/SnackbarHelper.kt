/*
 * Shows a snackbar on the fragment's view, which must already exist. A duration of 0 means short,
 * and any other value means long.
 */
package ui

import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/** Short messages at the bottom of a screen. */
object SnackbarHelper {
    fun showSnackbar(fragment: Fragment, text: String, duration: Int) {
        Snackbar.make(fragment.requireView(), text, if (duration == 0) Snackbar.LENGTH_SHORT else Snackbar.LENGTH_LONG).show()
    }
}
